/*
 * Menu screen with one button whose label depends on whether GameDbQueries reports the data
 * version as empty, and whose click sends a message with code 51 and no payload to the Handler
 * given to the constructor. onAttach must store the activity first, because setupButton reads the
 * application from it.
 */
package eu.valriza.game.worldprovinces;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import app.util.GameDbQueries;

public class MenuFragment extends Fragment {

    private TMApplication application;
    private Activity activity;
    private Handler handler;

    public MenuFragment() {
    }

    /**
     * The handler is kept only in this field; an instance made with the no-argument constructor
     * has none, so its clicks send nothing.
     */
    public MenuFragment(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onAttach(Context ctx) {

        super.onAttach(ctx);

        if (ctx instanceof Activity) {
            activity = (Activity) ctx;
        } else {
            throw new IllegalStateException("Fragment must be attached to an Activity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(
            ResourceIds.fragmentMenu,
            container,
            false
        );

        setupButton(rootView, savedInstanceState);

        return rootView;
    }

    /**
     * A failure here, such as a missing button id or a failed cast, is caught and leaves the
     * remaining steps undone.
     */
    protected void setupButton(View rootView, Bundle savedInstanceState) {

        try {

            application = (TMApplication)activity.getApplication();

            Button mapButton = rootView.findViewById(ViewIds.menuButton);

            // The label is chosen once, when the view is created, and is not refreshed if the data
            // changes later.
            if(GameDbQueries.isDataVersionEmpty(application)) {

                mapButton.setText(
                    getResources().getString(ResourceIds3.menuButtonWhenEmpty)
                );
            }
            else {

                mapButton.setText(
                    getResources().getString(ResourceIds3.menuButtonDefault)
                );
            }

            mapButton.setOnClickListener(new View.OnClickListener()
            {
               @Override
               public void onClick(final View view)
               {
                    // Code 51 is what the owning handler receives; arg1, arg2 and obj stay empty.
                    sendMessageWhat(51);
               }
            });
        } catch (Exception ex) {}
    }

    public void sendMessageWhat(int what) {

        try {

            // obtainMessage on a null handler throws, and the catch drops the message.
            Message msg = handler.obtainMessage();

            msg.what = what;
            msg.arg1 = 0;
            msg.arg2 = 0;
            msg.obj = null;

            handler.sendMessage(msg);
        } catch (Exception ex) {}
    }
}
