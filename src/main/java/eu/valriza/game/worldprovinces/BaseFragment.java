/*
 * Base fragment that inflates a layout given to its constructor and splits setup across threads:
 * onCreateViews runs on the main thread, onLoadData on a HandlerThread started for each created
 * view, and onViewReady back on the main thread, with an optional progress indicator shown in
 * between. Subclasses override these hooks and onPaused. Failures in view creation or loading are
 * sent as message 102, carrying a KeyValue of location and exception message, to the caller's
 * messageHandler. onAttach must set activity before onCreateView, which reads the application from
 * it.
 */
package eu.valriza.game.worldprovinces;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.game.state.KeyValue;

import app.settings.PrefsStore;

import app.util.AppMethods;

public class BaseFragment extends Fragment {

    public TMApplication application;

    public Handler mainHandler;
    public Handler messageHandler;
    public Handler loaderHandler;

    private HandlerThread loaderThread;

    public Context context;
    public Activity activity;

    PrefsStore preferences = null;

    public int layoutId;

    /**
     * Stored for subclasses; nothing in this class reads it.
     */
    public boolean useCache;


    public BaseFragment() {
    }

    /**
     * These values live only in fields; an instance built with the no-argument constructor has
     * layoutId 0 and no messageHandler.
     */
    public BaseFragment(
            Context context,
            int layoutId,
            Handler messageHandler,
            boolean useCache
    ) {
        try {

            this.context = context;
            this.layoutId = layoutId;
            this.messageHandler = messageHandler;
            this.useCache = useCache;
        } catch (Exception ex) {}
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {

        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = null;

        try {

            rootView = inflater.inflate(
                                   layoutId,
                                   container,
                                   false
                       );

            // The Application object must be a TMApplication, or the cast throws and the failure
            // is reported as message 102.
            application = (TMApplication)activity.getApplication();

            preferences = new PrefsStore(getActivity().getApplicationContext());

            mainHandler = new Handler(Looper.getMainLooper());

            // A view recreated on the same instance quits the old loader thread before starting a
            // new one, so one loader thread per fragment is kept running.
            if (loaderThread != null) loaderThread.quitSafely();
            loaderThread = new HandlerThread("DataLoaderThread");
            loaderThread.start();

            loaderHandler = new Handler(loaderThread.getLooper());

            onCreateViews(rootView, savedInstanceState);

            final View finalRootView = rootView;
            final View progressIndicator = rootView.findViewById(ViewIds.progressIndicator);

            // The indicator is optional; a layout without that id simply skips showing and hiding
            // it.
            if(progressIndicator != null) {
                progressIndicator.setVisibility(View.VISIBLE);
            }

            // Load data on the loader thread, then finish the views on the main thread.
            loaderHandler.post(() -> {

                try {
                    // A load failure is reported but does not stop the main-thread step, so
                    // onViewReady runs after both success and failure.
                    onLoadData();
                }
                catch (Exception ex) {
                    sendMessageToHandler(102, new KeyValue("FragmentInherited.onLoadData", ex.getMessage()));
                }

                mainHandler.post(() -> {

                    // Runs only after onLoadData has returned, so fields set during loading are
                    // visible here.
                    onViewReady(finalRootView, savedInstanceState);
                    if(progressIndicator != null) {
                        progressIndicator.setVisibility(View.GONE);
                    }
                });
            });
        } catch (Exception ex) {
            sendMessageToHandler(
                    102,
                    new KeyValue(
                            "FragmentInherited.onCreateView",
                            ex.getMessage()
                    )
            );
        }

        return rootView;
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
    public void onDestroy() {

        super.onDestroy();
        // Stops the loader looper once messages already due have run.
        if (loaderThread != null) loaderThread.quitSafely();
    }

    @Override
    public void onPause() {

        super.onPause();

        try {
            onPaused();
            AppMethods.checkFlags(1, "onPause");
        } catch(Exception ex) {}
    }

    protected void onCreateViews(View rootView, Bundle savedInstanceState) {}

    protected void onViewReady(View rootView, Bundle savedInstanceState) {}

    protected void onLoadData() {}

    protected void onPaused() {}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    public void sendMessageToHandler(int what, Object obj) {

        try {

            // The keyboard is hidden on every send, before the message is built.
            AppMethods.hideKeyboard(getActivity());

            // With no messageHandler this throws, and the catch drops the message.
            Message msg = messageHandler.obtainMessage();

            msg.what = what;
            msg.arg1 = 0;
            msg.arg2 = 0;
            msg.obj = obj;

            messageHandler.sendMessage(msg);
        } catch (Exception ex) {}
    }
}
