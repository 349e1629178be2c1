/*
 * Shows and hides the soft keyboard for one view and keeps its own visibility flag. The flag
 * changes at once on the calling thread, while the input method work is posted to the UI thread.
 * onPause hides a visible keyboard and remembers that it was up, and onResume shows it again.
 */
package com.prinenor.engine;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class BulkyEngineSoftKeyboard {
    private final Activity m_activity;
    private final View m_view;
    private final InputMethodManager m_inputMethodManager;
    /**
     * Set synchronously in show and hide, so it reports the last request even before the UI thread
     * has acted on it.
     */
    private boolean m_visible;
    private boolean m_visibleBeforePause;

    public BulkyEngineSoftKeyboard(Activity activity, View view) {
        m_activity = activity;
        m_view = view;
        m_inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    // the engine calls from its own thread: the input method is driven on the UI thread
    public void show() {
        m_visible = true;
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                m_view.requestFocus();
                m_inputMethodManager.showSoftInput(m_view, InputMethodManager.SHOW_FORCED);
            }
        });
    }

    public void hide() {
        m_visible = false;
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                m_inputMethodManager.hideSoftInputFromWindow(m_view.getWindowToken(), 0);
            }
        });
    }

    public boolean isVisible() {
        return m_visible;
    }

    public void onPause() {
        // Saved before hide clears m_visible; otherwise onResume would never learn that the
        // keyboard had been visible.
        m_visibleBeforePause = m_visible;
        if (m_visible)
            hide();
    }

    public void onResume() {
        if (m_visibleBeforePause)
            show();
        // Cleared, so a second onResume without a pause in between does not show the keyboard
        // again.
        m_visibleBeforePause = false;
    }

    // typing ends with enter or back
    public void onKeyEvent(int keyCode, KeyEvent event) {
        // Only the key release counts, so the down event of the same press leaves the keyboard up.
        // Nothing happens when the keyboard is already hidden.
        if (m_visible && event.getAction() == KeyEvent.ACTION_UP
                && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BACK))
            hide();
    }
}
