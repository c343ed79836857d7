/*
 * A fragment that shows the game's event log with a chosen detail level and start and last
 * timestamps, plus buttons that post plain integer commands to a handler supplied by its host.
 * onCreateView inflates the layout and bindViews wires every button, and most buttons end by
 * calling updateLabels so the labels show the log's current state. The level and conf fields live
 * only in this fragment instance. Conf is also written to preferences each time it changes.
 */
package eu.valriza.game.worldprovinces;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.settings.PrefsStore;
import app.game.state.EventLog;
import app.util.DateFormats;

/**
 * Shows the event log and sends button commands as messages to the given handler.
 */

public class StatusFragment extends Fragment {

    private TextView statusText, timeText, levelText, confText;
    /**
     * Stays null when the no-argument constructor is used. In that case sendMessage's call on it
     * throws inside its try block, so no command reaches any handler.
     */
    private Handler handler = null;
    private TMApplication app;
    private int level = 0; 	 // cycles 0..4
    private String conf = ""; 	// cycles "", "A", "B"
    
    public StatusFragment() {
    }

    public StatusFragment(Handler handler) {
        this.handler = handler;
    }

    /**
     * Reads the log from the application object and the views bound in bindViews, so it must only
     * run after binding. The last time is shown as time of day only, and the start time with its
     * full date.
     */
    private void updateLabels() {
    	EventLog log = app.getGameState();
    	statusText.setText(log.formatLog(level));
    	String lastTime = DateFormats.formatTimestamp(log.getBaseTime(), "HH:mm:ss");
    	String startTime = DateFormats.formatTimestamp(log.getStartTime(), "yyyy-MM-dd HH:mm:ss");
    	timeText.setText("Start=" + startTime + " last=" + lastTime);
    	levelText.setText("Level" + level);
    	confText.setText("Conf" + conf);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceIds.fragmentStatus, container, false);
        bindViews(rootView, savedInstanceState);
        return rootView;
    }

    /**
     * Every view lookup and listener setup sits in one try block. An exception at any step leaves
     * the later buttons without listeners and skips the first updateLabels call.
     */
    protected void bindViews(View rootView, Bundle savedInstanceState) {
        try {
        	app = (TMApplication) getActivity().getApplication();
	        statusText = rootView.findViewById(ViewIds.statusText);
	        timeText = rootView.findViewById(ViewIds.timeText);
	        levelText = rootView.findViewById(ViewIds.levelText);
	        confText = rootView.findViewById(ViewIds.confText);
	        FrameLayout viewBack = rootView.findViewById(ViewIds.backButton);
	        viewBack.setOnClickListener(new View.OnClickListener() {
	            @Override public void onClick(View v) {
	                // The command is posted to the handler's queue and is not run at once. The
	                // labels refreshed next may still show the log as it was before the command
	                // took effect.
	                sendMessage(108);
	                updateLabels(); 
	        	}
	        });
	        FrameLayout viewClear = rootView.findViewById(ViewIds.clearButton);
	        viewClear.setOnClickListener(new View.OnClickListener() {
	            @Override public void onClick(View v) {
	                app.getGameState().clearEntries();
	                updateLabels(); 
	        	}
	        });
	        FrameLayout viewRefresh = rootView.findViewById(ViewIds.refreshButton);
        	viewRefresh.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                	updateLabels();
        		}
        	});
            FrameLayout viewLevel = rootView.findViewById(ViewIds.levelButton);
        	viewLevel.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                	// Steps the level 0, 1, 2, 3, 4 and back to 0. Any value outside 0 to 3 also
                	// falls to 0, so the level always stays in range.
                	if (level == 0) {
                        level = 1;
                	} else if (level == 1) {
                        level = 2;
                	} else if (level == 2) {
                        level = 3;
                	} else if (level == 3) {
                        level = 4;
                	} else {
                        level = 0;
                	}
                	updateLabels();
        		}
        	});
        	FrameLayout viewConf = rootView.findViewById(ViewIds.confButton);
        	viewConf.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                	// Steps the conf value "", "A", "B" and back to "". Any other value also
                	// resets to "".
                	if (conf.equals("")) {
                        conf = "A";
                	} else if (conf.equals("A")) {
                        conf = "B";
                	} else {
                        conf = "";
                	}
                	// Saves the new conf value so it is kept beyond this fragment's in-memory
                	// state.
                	PrefsStore prefs = new PrefsStore(getActivity().getApplicationContext());
                	prefs.setStringPref(PrefsStore.testAd, conf);
                	updateLabels();
        		}
        	});
        	// The conf button gets its listener but is then hidden, so users cannot reach it
        	// unless its visibility is changed.
        	viewConf.setVisibility(View.GONE);
        	FrameLayout viewMessage113 = rootView.findViewById(ViewIds.message113Button);
        	viewMessage113.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    sendMessage(113);
        		}
        	});
        	FrameLayout viewMessage109 = rootView.findViewById(ViewIds.message109Button);
        	viewMessage109.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                	// Both codes are posted in this order to the same queue, so the handler
                	// receives 109 before 110.
                	sendMessage(109);
                    sendMessage(110);
                    updateLabels();
        		}
        	});
        	FrameLayout viewMessage107 = rootView.findViewById(ViewIds.message107Button);
        	viewMessage107.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    sendMessage(107);
                    updateLabels();
        		}
        	});
        	FrameLayout viewMessage103 = rootView.findViewById(ViewIds.message103Button);
        	viewMessage103.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                	// Code 103 is queued before 106. Neither code carries arguments or an object.
                	sendMessage(103);
                	sendMessage(106);
                	updateLabels(); 
        		}
        	});
        	// Fills the labels once at creation, before any button is pressed.
        	updateLabels();
        } catch (Exception ex) {
     	
        }
    }

    /**
     * Posts a message that holds only the given code in what, with arg1, arg2 and obj cleared. A
     * missing handler or a failed send is caught and dropped.
     */
    public void sendMessage(int what) {
        try {
            Message m = handler.obtainMessage();
            m.what = what;
            m.arg1 = 0;
            m.arg2 = 0;
            m.obj = null;
            handler.sendMessage(m);
        } catch (Exception ex) {
     	
        }
    }
    
}
