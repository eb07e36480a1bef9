// Stand-in for the native game engine (libGame): it hears every native callback of Channel, Dump
// and Photo, prints it as "engine <- Name(args)" and keeps it in order, and answers Dump's queries
// from settings (system properties engine.projectId, engine.appKey, engine.version, engine.uploadUrl).
package com.netease.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Engine {
    private static final List<String> sCalls = Collections.synchronizedList(new ArrayList<String>());

    static void call(String name, Object... args) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(args[i]);
        }
        String line = name + "(" + sb + ")";
        sCalls.add(line);
        System.out.println("engine <- " + line);
    }

    static String setting(String key, String plain) {
        return System.getProperty("engine." + key, plain);
    }

    static String scriptStack() {
        return "Traceback (most recent call last):\n  File \"main.py\", line 1, in <module>\n    game.run()\n";
    }

    /** Every callback so far, oldest first. */
    public static List<String> calls() {
        synchronized (sCalls) {
            return new ArrayList<>(sCalls);
        }
    }

    /** The arguments of the newest call of that name, or null. */
    public static String last(String name) {
        List<String> calls = calls();
        for (int i = calls.size() - 1; i >= 0; i--) {
            String call = calls.get(i);
            if (call.startsWith(name + "(")) {
                return call.substring(name.length() + 1, call.length() - 1);
            }
        }
        return null;
    }

    public static void clear() {
        sCalls.clear();
    }
}
