package app.clock;

import android.os.SystemClock;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.internal.ObjectConstructor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * One small object with a kind: the default collection constructors of the JSON mapper
 * (TaskHolder.createConstructor, kinds 6-14), the two clocks of the transport backends
 * (24 wall time, 23 elapsed real time) and the empty list-element placeholders of the
 * settings and feed parsers (17-19, 21, 22).
 */
public final class Clock implements ObjectConstructor<Object>, com.google.android.datatransport.runtime.time.Clock {
    public final int kind;

    public Clock(int kind) {
        this.kind = kind;
    }

    @Override
    public Object construct() {
        switch (kind) {
            case 6:
                return new ConcurrentHashMap<>();
            case 7:
                return new TreeMap<>();
            case 8:
                return new LinkedHashMap<>();
            case 9:
                return new LinkedTreeMap<>();
            case 10:
                return new TreeSet<>();
            case 11:
                return new LinkedHashSet<>();
            case 12:
                return new ArrayDeque<>();
            case 13:
                return new ArrayList<>();
            case 14:
                return new ConcurrentSkipListMap<>();
            default:
                return null;
        }
    }

    @Override
    public long getTime() {
        switch (kind) {
            case 23:
                return SystemClock.elapsedRealtime();
            default:
                return System.currentTimeMillis();
        }
    }
}
