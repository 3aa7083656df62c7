/*
 * Robolectric shadows that make NetworkStatsManager.querySummary return test data. The outer
 * shadow builds a real NetworkStats through its constructor and stores a copy of the buckets
 * registered for that network type, keyed by the new instance, in Summary.remaining. The nested
 * Summary shadow then replays that queue through hasNextBucket and getNextBucket. Both maps are
 * static, and nothing in these classes clears them.
 */
package br.com.ralvalio.connectemm;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Android's per-app traffic counters, which Robolectric leaves out: each network type lists the
 * buckets that a test puts in {@link #buckets} (uid, transmitted and received bytes).
 */
@Implements(NetworkStatsManager.class)
public class NetworkStatsShadow {

    /**
     * Keyed by network type; each long[] holds {uid, transmitted bytes, received bytes}, and a
     * type with no entry yields an empty summary.
     */
    public static final Map<Integer, List<long[]>> buckets = new HashMap<>();

    @Implementation
    protected NetworkStats querySummary(int networkType, String subscriberId, long startTime, long endTime) {
        // The arguments are nulls and a zero flag; the Summary shadow's empty constructor takes
        // the real constructor's place, so they are not used.
        NetworkStats stats = ReflectionHelpers.callConstructor(NetworkStats.class,
                ReflectionHelpers.ClassParameter.from(android.content.Context.class, null),
                ReflectionHelpers.ClassParameter.from(android.net.NetworkTemplate.class, null),
                ReflectionHelpers.ClassParameter.from(int.class, 0),
                ReflectionHelpers.ClassParameter.from(long.class, startTime),
                ReflectionHelpers.ClassParameter.from(long.class, endTime),
                ReflectionHelpers.ClassParameter.from(android.net.INetworkStatsService.class, null));
        // Copying into a new deque leaves buckets untouched, so each query for the same type
        // replays the full list.
        Summary.remaining.put(stats, new ArrayDeque<>(buckets.getOrDefault(networkType, new ArrayList<>())));
        return stats;
    }

    @Implements(NetworkStats.class)
    public static class Summary {
        /**
         * One queue for each summary object, consumed as buckets are read; close does not remove
         * it.
         */
        static final Map<NetworkStats, Deque<long[]>> remaining = new HashMap<>();

        /**
         * The shadowed NetworkStats, used as the key into remaining.
         */
        @org.robolectric.annotation.RealObject
        private NetworkStats stats;

        /**
         * The empty body takes the place of the real constructor, so none of the null arguments
         * are touched.
         */
        @Implementation
        protected void __constructor__(android.content.Context context, android.net.NetworkTemplate template, int flags,
                long startTime, long endTime, android.net.INetworkStatsService service) {
        }

        @Implementation
        protected boolean hasNextBucket() {
            return !remaining.get(stats).isEmpty();
        }

        @Implementation
        protected boolean getNextBucket(NetworkStats.Bucket bucket) {
            // poll gives null on an empty queue, so callers check hasNextBucket first.
            long[] next = remaining.get(stats).poll();
            // Bucket's fields are set by reflection; the uid is held as a long in the array and
            // narrowed to int here.
            ReflectionHelpers.setField(bucket, "mUid", (int) next[0]);
            ReflectionHelpers.setField(bucket, "mTxBytes", next[1]);
            ReflectionHelpers.setField(bucket, "mRxBytes", next[2]);
            return true;
        }

        /**
         * Closing does nothing, so the summary's queue stays in remaining.
         */
        @Implementation
        protected void close() {
        }
    }
}
