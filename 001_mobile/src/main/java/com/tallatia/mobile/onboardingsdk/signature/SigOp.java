/*
 * Records one touch event of a signature: its action code, position, pressure, time, and the
 * batched historical samples Android packs into the same MotionEvent. setOp copies these from a
 * live MotionEvent, toJSON writes them to an org.json object, and fromJSON rebuilds an instance
 * from that layout, so both must keep the same keys ("action", "X", "Y", "eventTime", "pressure",
 * "history").
 */
package com.tallatia.mobile.onboardingsdk.signature;

import android.view.MotionEvent;

import com.tallatia.mobile.core.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SigOp {
    private final static String TAG = SigOp.class.toString();
    /**
     * Starts at 0 for a new instance, whereas fromJSON falls back to 1.0 when "pressure" is
     * missing.
     */
    private float pressure = 0.0f;
    /**
     * Raw value of MotionEvent.getAction(), which for multi-touch also carries the pointer index
     * in its upper bits; it is stored unmasked.
     */
    private int action;
    private long eventTime;
    private float eventX;
    private float eventY;

    /**
     * One batched sample from a MotionEvent's history, with position, pressure and time but no
     * action code.
     */
    public static class HistoricalOp {
        private float historicalX;
        private float historicalY;
        private long eventTime;
        private float historicalPressure;

        public void setHistoricalX(float value) {
            this.historicalX = value;
        }

        public float getHistoricalX() {
            return historicalX;
        }

        public void setHistoricalY(float value) {
            this.historicalY = value;
        }

        public float getHistoricalY() {
            return historicalY;
        }

        public void setEventTime(long value) {
            this.eventTime = value;
        }

        public long getEventTime() {
            return eventTime;
        }

        public void setHistoricalPressure(float value) {
            this.historicalPressure = value;
        }

        public float getHistoricalPressure() {
            return historicalPressure;
        }
    }

    private int opCode;
    /**
     * Package-private and mutable; setOp appends to it, so calling setOp twice on one instance
     * accumulates the history of both events.
     */
    ArrayList<HistoricalOp> historicalOpArrayList = new ArrayList<>();


    public SigOp() {
    }


    /**
     * Rebuilds an op from the layout toJSON writes. "action", "X", "Y", "eventTime" and "history"
     * are required and throw JSONException when absent; only the top-level "pressure" falls back,
     * to 1.0. For example {"action":0,"X":10.5,"Y":20,"eventTime":1000,"history":[]} gives an op
     * at (10.5, 20.0) with pressure 1.0 and an empty history.
     */
    public static SigOp fromJSON(JSONObject json) throws JSONException {
        Log.d(TAG, "fromJSON " + json.toString());
        SigOp inst = new SigOp();
        inst.setAction(json.getInt("action"));
        inst.setEventX(json.getDouble("X"));
        inst.setEventY(json.getDouble("Y"));
        inst.setEventTime(json.getLong("eventTime"));
        inst.setPressure((float)json.optDouble("pressure", 1.0));
        JSONArray historyArray = json.getJSONArray("history");
        ArrayList<SigOp.HistoricalOp> opArrayList = new ArrayList<>();
        for (int i = 0; i < historyArray.length(); ++i) {
            JSONObject hjs = historyArray.getJSONObject(i);

            SigOp.HistoricalOp hiOp = new SigOp.HistoricalOp();
            // optDouble without a fallback returns NaN when "pressure" is missing, so that
            // sample's pressure becomes Float.NaN rather than 0.
            hiOp.setHistoricalPressure((float)hjs.optDouble("pressure"));
            hiOp.setHistoricalX((float)hjs.getDouble("X"));
            hiOp.setHistoricalY((float)hjs.getDouble("Y"));
            // optLong returns 0 when "eventTime" is missing, so historical times are optional
            // while the top-level time is not.
            hiOp.setEventTime(hjs.optLong("eventTime"));

            opArrayList.add(hiOp);
        }

        // Replaces the list instead of appending, so the history is exactly the parsed array.
        inst.setHistory(opArrayList);

        return inst;
    }

    private void setHistory(ArrayList<HistoricalOp> opArrayList) {
        this.historicalOpArrayList = opArrayList;
    }

    public float getPressure() {
        return pressure;
    }

    public void setPressure(float pressure) {
        this.pressure = pressure;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public float getEventX() {
        return eventX;
    }

    public float getEventY() {
        return eventY;
    }

    /**
     * Returns the live list, so a caller's changes show up in this op and in later toJSON output.
     */
    public ArrayList<HistoricalOp> getHistoricalOpArrayList() {
        return historicalOpArrayList;
    }

    /**
     * Copies the current sample and then each historical sample. For a batched move where
     * getHistorySize() is 3, three HistoricalOp entries are added, oldest first, while the newest
     * point lives in the top-level fields. Values are copied, so the op stays usable after the
     * event is recycled.
     */
    public void setOp(MotionEvent me) {
        this.action = me.getAction();
        this.eventX = me.getX();
        this.eventY = me.getY();
        this.pressure = me.getPressure();
        this.eventTime = me.getEventTime();
        int len = me.getHistorySize();
        for (int i = 0; i < len; ++i) {
            float x = me.getHistoricalX(i);
            float y = me.getHistoricalY(i);
            float pre = me.getHistoricalPressure(i);
            long evt = me.getHistoricalEventTime(i);
            HistoricalOp op = new HistoricalOp();
            op.setHistoricalX(x);
            op.setHistoricalY(y);
            op.setEventTime(evt);
            op.setHistoricalPressure(pre);
            this.historicalOpArrayList.add(op);
        }
    }

    /**
     * Takes double so fromJSON can pass getDouble results directly; the value is narrowed to
     * float, keeping about 7 significant digits.
     */
    public void setEventX(double x) {
        this.eventX = (float) x;
    }

    public void setEventY(double y) {
        this.eventY = (float) y;
    }

    /**
     * Writes the fields in the layout fromJSON reads back. Floats widen to double on put, so 0.1f
     * is written as 0.10000000149011612 rather than 0.1.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("action", this.action);
        json.put("X", this.eventX);
        json.put("Y", this.eventY);
        json.put("eventTime", this.eventTime);
        json.put("pressure", this.pressure);
        JSONArray array = new JSONArray();
        // Attached before it is filled; the object keeps the array reference, so later array.put
        // calls appear in the output, and an empty history still yields "history":[] for
        // fromJSON's required read.
        json.put("history", array);
        for (int i = 0; i < this.historicalOpArrayList.size(); ++i) {
            JSONObject ho = new JSONObject();
            SigOp.HistoricalOp op = this.historicalOpArrayList.get(i);
            float hx = op.getHistoricalX();
            float hy = op.getHistoricalY();
            ho.put("X", hx);
            ho.put("Y", hy);
            ho.put("pressure", op.getHistoricalPressure());
            ho.put("eventTime", op.getEventTime());
            array.put(ho);
        }
        return json;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getAction() {
        return this.action;
    }

}
