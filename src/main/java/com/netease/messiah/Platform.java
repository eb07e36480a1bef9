package com.netease.messiah;

import android.os.Process;
import android.util.Log;

/**
 * Platform services the engine calls: the texts of its input view's buttons, and leaving the app.
 */
public class Platform {
    static String m_input_ok_text = null;
    static String m_input_cancel_text = null;

    public static void setInputViewBtnText(String okText, String cancelText) {
        m_input_ok_text = okText;
        m_input_cancel_text = cancelText;
    }

    public static void Exit() {
        Log.d("Messiah Platform", "Exit");
        Process.killProcess(Process.myPid());
    }
}
