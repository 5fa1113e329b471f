/*
 * Records a gesture as an ordered series of point lists. Each step can carry a duration and an
 * action type, and start times are kept per point id; the record is read from and written to JSON.
 * Playback walks the series with a cursor: startGesture resets it, hasNext and next advance it,
 * getPathList, getDuration and getAction read the current step, and the getNext methods peek one
 * step ahead. Equality rests on the id alone, and copy draws a fresh random id instead of reusing
 * the source's. The used state lives in a separate UsedFlag object that instances can share.
 */
package cn.alrolin.framework;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.AppLogger;
import cn.alrolin.editor.EditorItem;
import cn.alrolin.ltlibrary.IoUtils;
import cn.alrolin.ltlibrary.UsedFlag;

public class GestureInfo extends EditorItem {
    /**
     * One touch point; equals and hashCode compare all four fields, so points with the same id at
     * different coordinates are unequal.
     */
    public static final class PathPoint {
        public int pointId;
        public int pointerId;
        public int x;
        public int y;

        public final boolean equals(Object other) {
            if (this == other) return true;

            if (null != other && PathPoint.class == other.getClass()) {
                PathPoint pp = (PathPoint) other;
                return pointId == pp.pointId && pointerId == pp.pointerId && x == pp.x && y == pp.y;
            }

            return false;
        }

        public final int hashCode() {
            return Objects.hash(pointId, pointerId, x, y);
        }
    }

    private List<List<PathPoint>> mPathLists;
    /**
     * Lines up with the steps only when every step supplied a non-negative length; a negative
     * length adds nothing, so later durations shift to earlier indexes.
     */
    private List<Integer> mDurations;
    /**
     * Keyed by point id; gestureCount reports the number of these entries, not the number of
     * steps.
     */
    private Map<Integer, Long> mGestureStartTimes;
    /**
     * Cursor into the step lists; -1 means before the first step.
     */
    private int mGestureIndex;

    private UsedFlag mUsed = new UsedFlag();

    /**
     * Unlike the three-argument overload, this adds no action, so later actions land at earlier
     * indexes and steps past the end of the actions report -1.
     */
    public void addAutoPathList(List<PathPoint> pathList, int gestureLen) {
        mPathLists.add(pathList);
        if (gestureLen >= 0) {
            mDurations.add(gestureLen);
        }
    }

    public boolean isUsed() {
        return mUsed.used;
    }

    /**
     * Sets the flag object itself, so every instance given the same UsedFlag through
     * setUsedWrapper reports used.
     */
    public void setUsed() {
        mUsed.used = true;
    }


    /**
     * Writes id, name only when it is non-empty, pathList as nested arrays of {x, y, id,
     * pointerId}, duration, action and start_times as {key, value} objects; the JSON constructor
     * reads the same keys back.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        JSONArray pathList = new JSONArray();
        for (List<PathPoint> points : mPathLists) {
            JSONArray pointArr = new JSONArray();
            for (PathPoint p : points) {
                JSONObject pointObj = new JSONObject();
                try {
                    pointObj.put("x", p.x);
                    pointObj.put("y", p.y);
                    pointObj.put("id", p.pointId);
                    pointObj.put("pointerId", p.pointerId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                pointArr.put(pointObj);
            }
            pathList.put(pointArr);
        }

        JSONArray duration = new JSONArray();
        for (int d : mDurations) {
            duration.put(d);
        }

        JSONArray action = new JSONArray();
        for (Integer act : mActions) {
            action.put(act.intValue());
        }

        JSONArray start_times = new JSONArray();
        for (Map.Entry<Integer, Long> entry : mGestureStartTimes.entrySet()) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("key", entry.getKey());
                obj.put("value", entry.getValue());
                start_times.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            json.put("id", mId);

            if (!TextUtils.isEmpty(mName)) json.put("name", mName);

            json.put("pathList", pathList);
            json.put("duration", duration);
            json.put("action", action);
            json.put("start_times", start_times);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    private List<Integer> mActions;
    private Map<Integer, Gestures.GestureData> mGestureInfos;

    /**
     * pathList, duration and start_times are required. A missing one throws JSONException, which
     * is printed and ends reading, so everything after it stays empty; without duration, for
     * example, the steps load but durations, actions and start times do not. action is optional, a
     * missing id or name becomes an empty string, and the cursor starts at 0, not -1.
     */
    public GestureInfo(JSONObject content) {
        super();
        mGestureIndex = 0;

        try {
            mId = content.optString("id");
            mName = content.optString("name");


            mPathLists = new ArrayList<>();
            mDurations = new ArrayList<>();
            mActions = new ArrayList<>();
            mGestureStartTimes = new HashMap<>();

            JSONArray pathList = content.getJSONArray("pathList");
            for (int i = 0; i < pathList.length(); i++) {
                JSONArray pointArray = pathList.getJSONArray(i);
                List<PathPoint> points = new ArrayList<PathPoint>();
                for (int j = 0; j < pointArray.length(); j++) {
                    PathPoint point = new PathPoint();
                    JSONObject obj = pointArray.getJSONObject(j);

                    point.pointId = obj.optInt("id");
                    point.x = obj.optInt("x");
                    point.y = obj.optInt("y");
                    point.pointerId = obj.optInt("pointerId");

                    points.add(point);
                }
                mPathLists.add(points);
            }


            JSONArray durArray = content.getJSONArray("duration");
            for (int i = 0; i < durArray.length(); i++) {
                mDurations.add(durArray.getInt(i));
            }


            JSONArray actArray = content.optJSONArray("action");
            if (actArray != null) {
                for (int i = 0; i < actArray.length(); i++) {
                    mActions.add(actArray.getInt(i));
                }
            }

            JSONArray start_times = content.getJSONArray("start_times");

            for (int i = 0; i < start_times.length(); i++) {
                JSONObject entry = start_times.getJSONObject(i);

                mGestureStartTimes.put(entry.getInt("key"), entry.getLong("value"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts empty with a 16-character random id.
     */
    public GestureInfo() {
        super();
        mGestureIndex = 0;

        mId = IoUtils.randomString(16);
        mPathLists = new ArrayList<>();
        mDurations = new ArrayList<>();
        mActions = new ArrayList<>();
        mGestureStartTimes = new HashMap<>();
    }


    /**
     * A later call for the same point id replaces the earlier time.
     */
    public void putGestureStartTimeInfo(int pointId, long startTime) {
        mGestureStartTimes.put(pointId, startTime);
    }

    /**
     * 0 is returned for an unknown point id, so it cannot be told apart from a stored 0.
     */
    public long getGestureStartTime(int pointId) {
        long time = 0;
        if (mGestureStartTimes.containsKey(pointId)) {
            time = mGestureStartTimes.get(pointId);
        }
        return time;
    }


    /**
     * Example: adding p0 with length -1 and then p1 with 200 leaves durations [200], so step 0
     * reports 200 and step 1 reports 0.
     */
    public void addAutoPathList(List<PathPoint> pathList, int gestureLen, int gestureType) {
        mPathLists.add(pathList);
        if (gestureLen >= 0) {
            mDurations.add(gestureLen);
        }

        mActions.add(gestureType);
    }

    public void setName(String name) {
        this.mName = name;
    }

    public boolean hasName() {
        return !TextUtils.isEmpty(mName);
    }

    /**
     * Linear search returning the first point with the id, or null when the list is null or holds
     * none.
     */
    public static PathPoint getPath(List<PathPoint> pathList, int pointId) {
        if (pathList == null) return null;

        for (PathPoint path : pathList) {
            if (path.pointId == pointId) {
                return path;
            }
        }
        return null;
    }


    /**
     * Copies the outer lists and the start-time map, but the inner point lists and their PathPoint
     * objects are shared, so editing a point in either gesture changes both. The copy gets an
     * 8-character random id, an empty gesture-info map, its own unused flag, and a cursor of -1,
     * so it can be played without calling startGesture.
     */
    public GestureInfo copy() {
        GestureInfo gesture = new GestureInfo();
        gesture.mGestureInfos = new HashMap<>();

        gesture.mId = IoUtils.randomString(8);
        gesture.mName = mName;
        gesture.mUsed = new UsedFlag();

        gesture.mPathLists = new ArrayList<>(mPathLists);
        gesture.mActions = new ArrayList<>(mActions);
        gesture.mDurations = new ArrayList<>(mDurations);
        gesture.mGestureStartTimes = new HashMap<>(mGestureStartTimes);
        gesture.mGestureIndex = -1;

        return gesture;
    }

    @Override
    public boolean cvsEquals(EditorItem other) {
        return equals(other);
    }

    /**
     * Only the id is compared, while name, steps and times are ignored; hashCode hashes the same
     * id so the two stay consistent.
     */
    public boolean equals(Object other) {
        if (this == other) return true;

        if (null != other && getClass() == other.getClass()) {
            EditorItem ni = (GestureInfo) other;

            return mId.equals(ni.mId);
        }

        return false;
    }

    public int hashCode() {
        return Objects.hash(mId);
    }

    /**
     * Call this before the first hasNext/next. An instance fresh from a constructor has its cursor
     * at 0, so next would move straight to the second step.
     */
    public void startGesture() {
        AppLogger.log(this + " startGesture");

        mGestureIndex = -1;
    }

    public boolean hasNext() {
        return mPathLists.size() > mGestureIndex + 1;
    }

    public void next() {
        mGestureIndex++;
    }

    public boolean hasNextDuration() {
        return mDurations.size() > mGestureIndex + 1;
    }

    /**
     * Throws IndexOutOfBoundsException while the cursor is -1 or past the last step.
     */
    public List<PathPoint> getPathList() {
        return mPathLists.get(mGestureIndex);
    }

    /**
     * 0 when no step is current or no duration sits at the current index.
     */
    public int getDuration() {
        return mGestureIndex != -1 && mDurations.size() > mGestureIndex ? mDurations.get(mGestureIndex) : 0;
    }

    public int getNextDuration() {
        return hasNextDuration() ? mDurations.get(mGestureIndex + 1) : 0;
    }

    /**
     * -1 when no step is current or no action was stored at that index.
     */
    public int getAction() {
        return mGestureIndex != -1 && mActions.size() > mGestureIndex ? mActions.get(mGestureIndex) : -1;
    }

    /**
     * Counts start-time entries, which can differ from the number of steps.
     */
    public int gestureCount() {
        return mGestureStartTimes != null ? mGestureStartTimes.size() : 0;
    }

    public List<PathPoint> getNextPathList() {
        return hasNext() ? mPathLists.get(mGestureIndex + 1) : null;
    }

    /**
     * Only copy assigns this map, and it leaves it empty; instances built by a constructor return
     * null.
     */
    public Map<Integer, Gestures.GestureData> getGestureInfos() {
        return mGestureInfos;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String getName() {
        return mName;
    }

    public UsedFlag getUsedWrapper() {
        return mUsed;
    }

    public void setUsedWrapper(UsedFlag used) {
        mUsed = used;
    }
}
