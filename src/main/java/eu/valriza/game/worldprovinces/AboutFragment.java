/*
 * Builds the About screen: it inflates a layout, fills one text view with a formatted app and
 * device header, a list of info lines and a changelog, sets two icon images, and attaches click
 * actions to six rows that open links, a developer page, a store page or an email. The host
 * Activity saved in onAttach supplies app info, resources and the context for every click action,
 * so the fragment must be attached before onCreateView runs. The header's current version label
 * and the whole changelog come from loadArrayResources, which flattens a nested typed array into
 * rows of three ints. An exception anywhere in populateAboutView is caught, and every step after
 * it is skipped without any message.
 */
package eu.valriza.game.worldprovinces;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.AppMethods;

public class AboutFragment extends Fragment {

    /**
     * Set only in onAttach; populateAboutView and the click listeners read it without a null
     * check.
     */
    private Activity activity;

    public AboutFragment() {}

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);

        // Rejecting any other Context keeps the cast valid, so a non-Activity host fails at attach
        // time with IllegalStateException.
        if (ctx instanceof Activity) {
            activity = (Activity) ctx;
        } else {
            throw new IllegalStateException("Fragment must be attached to an Activity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the returned view is the inflated layout itself, which the
        // fragment machinery then adds to the container.
        View rootView = inflater.inflate(
                            ResourceIds.fragmentAbout,
                            container,
                            false
                );

        populateAboutView(rootView);
        return rootView;
    }

    protected void populateAboutView(View rootView) {

        try {

            String appName          = getResources().getString(ResourceIds3.appName);
            // The three getAppInfo calls differ only in the selector 1, 2 or 3; their results fill
            // the package slot and the "version (code)" slot of the header.
            String packageName      = AppMethods.getAppInfo(activity, 1);
            String version          = AppMethods.getAppInfo(activity, 2);
            String versionCode      = AppMethods.getAppInfo(activity, 3);
            // Paired with the release name as "release (sdk)", for example "14 (34)".
            String sdkVersion       = AppMethods.intToString(Build.VERSION.SDK_INT);
            String osVersion        = Build.VERSION.RELEASE;
            // Each row is {version number, label string id, changelog string-array id}; a null
            // result makes the next line throw, which skips the rest of this method.
            int[][] versionData     = loadArrayResources(
                                            activity.getApplicationContext(),
                                            ArrayIds.versionArray
                                      );

            // Row 0 supplies the label shown as the current version, so the version array needs at
            // least one entry.
            String version_now      = getResources().getString(versionData[0][1]);

            // The format string takes six arguments in this order: app name, package, "version
            // (code)", current label, "release (sdk)" and the text of 13.
            String additionalInfo = String.format(
                            getResources().getString(ResourceIds3.aboutFormat),
                            appName,
                            packageName,
                            version + " (" + versionCode + ")",
                            version_now,
                            osVersion + " (" + sdkVersion + ")",
                            AppMethods.intToString(13)
                    );

            // Each '#' in the formatted text becomes a line separator, with none after the last
            // piece; for example "A#B#C" becomes three lines A, B and C.
            String[] result = additionalInfo.split("#");
            StringBuilder content = new StringBuilder();

            // split drops trailing empty pieces, so a text made only of '#' gives zero pieces and
            // leaves content empty.
            if(result.length > 0) {

                for(int i = 0; i < result.length; i++) {

                    if (i < result.length - 1) {

                        content.append(result[i]);
                        content.append(System.getProperty("line.separator"));
                    }
                    else {
                        content.append(result[i]);
                    }
                }
            }

            String[] info = getResources().getStringArray(ArrayIds.infoLines);
            StringBuilder infoList = new StringBuilder();

            // Every info line, the last one included, is followed by a separator.
            if(info.length > 0) {

                for(String s : info) {

                    infoList.append(s);
                    infoList.append(System.getProperty("line.separator"));
                }
            }

            StringBuilder logList = new StringBuilder();

            // The changelog starts with a blank line and its title, then for each row a header
            // such as "*  v3 (1.2)" for {3, id of "1.2", ...}, its entries one per line, and a
            // blank line.
            logList.append(System.getProperty("line.separator"));
            logList.append(getResources().getString(ResourceIds3.changelogTitle));
            logList.append(System.getProperty("line.separator"));

            for(int i = 0; i < versionData.length; i++) {

                logList.append("*  v" + AppMethods.intToString(versionData[i][0]) + " (" + getResources().getString(versionData[i][1]) + ")");
                logList.append(System.getProperty("line.separator"));

                // The third column must name a string array; an id of 0 throws and ends the method
                // before any row listener is attached.
                String[] log = getResources().getStringArray(versionData[i][2]);

                if(log.length > 0) {

                    for(String s : log) {

                        logList.append(s);
                        logList.append(System.getProperty("line.separator"));
                    }
                }

                logList.append(System.getProperty("line.separator"));
            }

            ImageButton button = rootView.findViewById(ViewIds.iconButtonFirst);

            button.setImageResource(
               AppMethods.getDefaultResId()
            );

            button = rootView.findViewById(ViewIds.iconButtonSecond);

            button.setImageResource(
               AppMethods.getDefaultResId()
            );

            final TextView aboutText = rootView.findViewById(ViewIds.aboutText);

            // Sections are joined by two separators each; the gaps also include the trailing
            // separator of infoList and the leading one of logList.
            String fullInfo =
                    content +
                    System.getProperty("line.separator") +
                    System.getProperty("line.separator") +
                    infoList +
                    System.getProperty("line.separator") +
                    System.getProperty("line.separator") +
                    logList;

            aboutText.setText(fullInfo);

            // Each row id must exist in the layout; a missing row throws and leaves that row and
            // all later rows without a listener.
            FrameLayout row = rootView.findViewById(ViewIds.rowPackageUrl);

            row.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View view) {

                    // The URL is the linkPrefix string followed directly by the getPackageNameFor
                    // result, with nothing added between them.
                    String url =
                            activity.getResources().getString(ResourceIds3.linkPrefix) +
                            AppMethods.getPackageNameFor(activity, false);

                    AppMethods.openUrl(activity, url);
                }
            });

            row = rootView.findViewById(ViewIds.rowDeveloperPage);

            row.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View view) {

                    // Same getPackageNameFor value as the package link, here handed to
                    // openDeveloperPage.
                    String developerName = AppMethods.getPackageNameFor(activity, false);

                    AppMethods.openDeveloperPage(activity, developerName);
                }
            });

            row = rootView.findViewById(ViewIds.rowLinkOne);

            row.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View view) {
                    AppMethods.openUrl(activity, getResources().getString(ResourceIds3.firstLinkUrl));
                }
            });

            row = rootView.findViewById(ViewIds.rowStore);

            row.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View view) {

                    AppMethods.openStorePage(activity);
                }
            });

            row = rootView.findViewById(ViewIds.rowEmail);

            row.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View view) {

                    // Arguments after the activity are the emailAddress string, the
                    // getPackageNameFor value and an empty string.
                    AppMethods.sendEmail(
                        activity,
                        getResources().getString(ResourceIds3.emailAddress),
                        AppMethods.getPackageNameFor(activity, false),
                        ""
                    );
                }
            });

            row = rootView.findViewById(ViewIds.rowLinkTwo);

            row.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View view) {

                    String site = activity.getResources().getString(ResourceIds3.secondLinkUrl);

                    AppMethods.openUrl(activity, site);
                }
            });
        } catch(Exception ex) {}
    }

    // Each entry points to a typed array holding an int followed by two resource ids.
    public int[][] loadArrayResources(Context ctx, int resId) {

        // Returns null for a non-positive id or if reading fails before the list is allocated; a
        // failure inside the loop returns the list with later rows left as zeros.
        int[][] list = null;

        if(resId <= 0) {
            return null;
        }

        try {

            Resources r = ctx.getResources();
            TypedArray array = r.obtainTypedArray(resId);
            int length = array.length();

            // Three columns match {int, id, id}; absent items read as the default 0.
            list = new int[length][3];

            for (int i = 0; i < length; ++i) {

                // Each outer item is itself the id of a typed array; a missing one yields 0, and
                // obtainTypedArray then throws.
                TypedArray innerArray = r.obtainTypedArray(array.getResourceId(i, 0));

                list[i][0] = innerArray.getInt(0, 0);
                list[i][1] = innerArray.getResourceId(1, 0);
                list[i][2] = innerArray.getResourceId(2, 0);

                // Each inner TypedArray is recycled right after its values are copied out, and the
                // outer one after the loop.
                innerArray.recycle();
            }

            array.recycle();
        } catch (Exception ex) {}

        return list;
    }
}
