/*
 * Holds per-owner state for a Notice: counters, two int values first and second, and lists of
 * Campaign entries, Shipment links, Movement nodes, Proposal edges and MapCoordinate samples.
 * addEntry numbers each Campaign from a running counter, addEdge keeps one Proposal per nation id,
 * and latestInterval measures the gap between the last two samples from addSample. Parcelling
 * writes owner, counter, depth, first, second, four lists, round and step; weight, rank, score,
 * bonus and samples are not written, so a Track rebuilt from a parcel has them at 0 or empty.
 */
package app.map;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Track implements Parcelable
{
  private Notice owner;
  /**
   * Last id handed out by addEntry; it starts at 0 and travels in the parcel, so ids keep rising
   * after a round trip.
   */
  private long counter;
  private int depth;
  private int round;
  private int step;
  private int first;
  private int second;
  private int weight;
  private int rank;
  private int score;
  private int bonus;
  private ArrayList entries = new ArrayList();
  private ArrayList links = new ArrayList();
  private ArrayList nodes = new ArrayList();
  private ArrayList edges = new ArrayList();
  private ArrayList samples = new ArrayList();

  public void setSecond(int second)
  {
    this.second = second;
  }

  public void setFirst(int first)
  {
    this.first = first;
  }

  /**
   * Returns 0 and changes nothing when the amount exceeds second; otherwise sets first to second
   * minus the amount and returns second, e.g. second 10 and amount 3 set first to 7 and return 10.
   */
  public int consumeFirst(int combatProbability)
  {
    if(combatProbability > getSecond())
      return 0;

    setFirst(getSecond() - combatProbability);

    return getSecond();
  }

  /**
   * Returns 0 and changes nothing when the amount exceeds first; otherwise lowers first by the
   * amount and returns the new first, e.g. first 10 and amount 3 give 7.
   */
  public int consumeSecond(int combatProbability)
  {
    if(combatProbability > getFirst())
      return 0;

    setFirst(getFirst() - combatProbability);

    return getFirst();
  }

  public void addEdge(Proposal warDeclaration)
  {
    boolean nationExists = false;

    // The new Proposal is added only if no stored one has the same nation id.
    for(int j = 0; j < edges.size(); j++)
    {
      Proposal proposal = (Proposal)edges.get(j);

      // Owners are compared by country id, so one proposal is kept per owner.
      if(proposal.getNation().getId() == warDeclaration.getNation().getId())
      {
        nationExists = true;
        break;
      }
    }

    if(!nationExists)
      edges.add(warDeclaration);
  }

  public void addSample(int ticks, int time)
  {
    samples.add(new MapCoordinate(ticks, time));
  }

  public int describeContents()
  {
    return 0;
  }

  public void addLink(Shipment unit)
  {
    links.add(unit);
  }

  public void addEntry(Campaign army)
  {
    // The counter rises before use, so the first entry gets id 1, the second 2, and so on,
    // replacing the Campaign's own id.
    this.counter++;

    army.setId(this.counter);

    entries.add(army);
  }

  /**
   * Matches only campaigns with exactly two armies in the given order; a campaign holding army2
   * then army1 does not count.
   */
  public boolean containsPair(Army army1, Army army2)
  {
    for(int i = 0; i < entries.size(); i++)
    {
      Campaign army = (Campaign)entries.get(i);

      if((army.getArmies().size() == 2) && (((Army)army.getArmies().get(0)).getId() == army1.getId()) && (((Army)army.getArmies().get(1)).getId() == army2.getId()))
        return true;
    }

    return false;
  }

  public int getWeight()
  {
    return weight;
  }

  public int getScore()
  {
    return score;
  }

  public int getRank()
  {
    return rank;
  }

  public int getBonus()
  {
    return bonus;
  }

  public Notice getOwner()
  {
    return owner;
  }

  public int getDepth()
  {
    return depth;
  }

  public int getSecond()
  {
    return second;
  }

  public int getFirst()
  {
    return first;
  }

  public ArrayList getNodes()
  {
    return nodes;
  }

  public ArrayList getLinks()
  {
    return links;
  }

  public ArrayList getEntries()
  {
    return entries;
  }

  public int latestInterval()
  {
    // Needs at least two samples, otherwise 0; the result is the difference of getEnd between the
    // last two, e.g. 40 then 55 give 15.
    if(samples.size() > 1)
    {
      MapCoordinate current = (MapCoordinate)samples.get(samples.size() - 1);
      MapCoordinate previous = (MapCoordinate)samples.get(samples.size() - 2);

      return current.getEnd() - previous.getEnd();
    }

    return 0;
  }

  public void setWeight(int weight)
  {
    this.weight = weight;
  }

  public String toString()
  {
    return owner.getTitle() + "/" + round + ">" + step + "/" + first + ">" + second;
  }

  public void setScore(int score)
  {
    this.score = score;
  }

  public void setRank(int rank)
  {
    this.rank = rank;
  }

  public void setBonus(int bonus)
  {
    this.bonus = bonus;
  }

  public void writeToParcel(Parcel out, int flags) 
  {
    // This write order must match the read order in the parcel constructor: owner, counter, depth,
    // first, second, entries, links, nodes, edges, round, step.
    try
    {
      out.writeParcelable(owner, flags);
      out.writeLong(counter);
      out.writeInt(depth);
      out.writeInt(first);
      out.writeInt(second);
      out.writeTypedList(entries);
      out.writeTypedList(links);
      out.writeTypedList(nodes);
      out.writeTypedList(edges);
      out.writeInt(round);
      out.writeInt(step);
    }
    catch(Exception ex)
    {}
  }

  public void setStep(int step)
  {
    this.step = step;
  }

  public void setRound(int round)
  {
    this.round = round;
  }

  public void setDepth(int depth)
  {
    this.depth = depth;
  }

  public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>()
  {
    public Track createFromParcel(Parcel in)
    {
      return new Track(in); 
    }

    public Track[] newArray(int size)
    {
      return new Track[size];
    } 
  }; 

  /**
   * first, second and the lists keep their defaults of 0 and empty.
   */
  public Track(Notice owner, int depth, int round, int step)
  {
    this.owner = owner;
    this.counter = 0;
    this.depth = depth;
    this.round = round;
    this.step = step;
    this.weight = 0;
    this.rank = 0;
    this.score = 0;
    this.bonus = 0;
  }

  private Track(Parcel in)
  {
    try
    {
      this.owner = in.readParcelable(Notice.class.getClassLoader());
      this.counter = in.readLong();
      this.depth = in.readInt();
      this.first = in.readInt();
      this.second = in.readInt();
      this.entries = new ArrayList();
      // Each list is read with its element type's CREATOR, so entries must hold Campaign, links
      // Shipment, nodes Movement and edges Proposal objects when written.
      in.readTypedList(this.entries, Campaign.CREATOR);
      this.links = new ArrayList();
      in.readTypedList(this.links, Shipment.CREATOR);
      this.nodes = new ArrayList();
      in.readTypedList(this.nodes, Movement.CREATOR);
      this.edges = new ArrayList();
      in.readTypedList(this.edges, Proposal.CREATOR);
      this.round = in.readInt();
      this.step = in.readInt();
    }
    catch(Exception ex)
    {}
  }
}
