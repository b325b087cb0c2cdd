/*
 * Stores recorded routes in SQLite and keeps them in memory. Each route has one summary row in
 * RouteList, keyed by an rp_name such as Routepnt_N, plus its own point table with that name.
 * startNewRoute picks the next N, creates both, and makes the route current. addRoutePoint,
 * changeCurrentRoutePnt and deleteLastRoutePoint then edit that current route, and routeingDone
 * names and saves it and clears currentRoute. The dbase field is shared and reassigned on each
 * write, and several writes run only once it is non-null, so a writing call such as startNewRoute
 * must come first; changes are reported to the RouteManagerDelegate given to the constructor.
 */
package com.zaldabex.marineapp.worldviewer.routelib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.PathOverlay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Extends RouteDb, so every getWritableDatabase or getReadableDatabase call here opens the same
 * file whose RouteList table RouteDb creates.
 */
public class RouteManagerDB extends RouteDb
{
    RouteManagerDelegate delegate;
    /**
     * Display name and number of the route most recently started by startNewRoute; number N gives
     * the point table Routepnt_N.
     */
    private String rtenam;
    private int rtenum;
    /**
     * Shared handle reassigned by each writing method and closed after use; closing does not null
     * it, so a non-null value only shows some write has already opened the database, which is what
     * the dbase != null guards below test.
     */
    SQLiteDatabase dbase;
    Context ctx;
    /**
     * Route being recorded, or null; set by startNewRoute and cleared by routeingDone, deleteRoute
     * and deleteCurrentRoute.
     */
    public RoutePojo currentRoute;
    /**
     * Routes started in this object's lifetime: the constructor leaves it empty, startNewRoute
     * adds, deleteRoute removes, and read() does not fill it.
     */
    private ArrayList<RoutePojo> routes;
    /**
     * Path overlays keyed by point-table name, loaded from the database when the object is built.
     */
    public Map<String, PathOverlay> map;

    public RouteManagerDB(Context context, RouteManagerDelegate d)
    {
        super(context);
        ctx = context;
        delegate = d;
        routes = new ArrayList<RoutePojo>();
        // Building the object reads every stored route's points; a route whose point table is
        // missing just gets an empty overlay, because readRoute logs the error and returns an
        // empty list.
        map = getsavedlist();
    }

    /**
     * Returns the live list, so callers' changes affect this manager.
     */
    public ArrayList<RoutePojo> routeList()
    {
        return routes;
    }

    public void deleteRoute(RoutePojo route)
    {
        // Deletes a route everywhere: point table, summary row, in-memory points, the
        // current-route slot, the routes list and the overlay map, then tells the delegate it is
        // done.
        dbase = this.getWritableDatabase();

        // The delegate is told first, while the route still has its segments and list entries, so
        // it can tear down views built from them.
        delegate.beforeRouteDelete(route);
        // Both the dropped table and the deleted summary row are matched by rtepnt_name, e.g.
        // Routepnt_3.
        String sqlTableDelete = String.format("DROP TABLE '%s'",
                route.rtepnt_name);
        dbase.execSQL(sqlTableDelete);
        String sqlRemove = String.format("DELETE FROM RouteList WHERE rp_name='%s'",
                route.rtepnt_name);
        dbase.execSQL(sqlRemove);
        // In-memory points are cleared too, so any other holder of this RoutePojo sees an empty
        // route.
        for (RouteSeg s : route.segments)
        {
            s.rtepntlist.clear();
        }

        route.segments.clear();

        // Compared by reference, so only the very object being recorded clears currentRoute.
        if (route == currentRoute)
        {
            currentRoute = null;
        }

        routes.remove(route);
        map.remove(route.rtepnt_name);

        dbase.close();
        delegate.routedeleted();
    }

    public void deleteEditedRoute(RoutePojo route)
    {
        // Drops only the point table; the RouteList row, the in-memory lists and the overlay map
        // are left as they are.
        dbase = this.getWritableDatabase();

        String sqlTableDelete = String.format("DROP TABLE '%s'",
                route.rtepnt_name);
        dbase.execSQL(sqlTableDelete);
    }

    public void deleteCurrentRoute()
    {
        // Does nothing when no route is current.
        if (currentRoute != null)
            deleteRoute(currentRoute);
    }

    /**
     * Removes the last point of the current segment while the route is still being recorded.
     * isCurpoint sets when the counter steps back: 1 before the row name is built, 2 after, any
     * other value never. E.g. with currPnt 4, isCurpoint 1 deletes row RP3 and leaves 3, while
     * isCurpoint 2 deletes RP4 and leaves 3.
     */
    void deleteLastRoutePoint(int isCurpoint)
    {
        boolean changed = false;
        if (currentRoute != null)
        {
            if (currentRoute.state < RouteState.RS_DORMENT.ordinal())
            {
                if (isCurpoint == 1)
                {
                    currentRoute.currSeg.currPnt--;
                }
                String name = String.format("RP%d", currentRoute.currSeg.currPnt);
                // Removes the in-memory tail; an empty list throws IndexOutOfBoundsException.
                currentRoute.currSeg.rtepntlist.remove(currentRoute.currSeg.rtepntlist
                        .size() - 1);

                // The row delete, and with it the routeChanged callback, happen only if dbase was
                // opened by an earlier call.
                if (dbase != null)
                {
                    dbase = this.getWritableDatabase();
                    String sql = String.format(
                            "DELETE FROM %s WHERE name = '%s'",
                            currentRoute.rtepnt_name, name);
                    dbase.execSQL(sql);
                    dbase.close();
                    changed = true;
                }

                if (isCurpoint == 2)
                {
                    currentRoute.currSeg.currPnt--;
                }
                // When the counter falls to 0 the whole route is deleted, which nulls currentRoute
                // before routeChanged is called with it.
                if (currentRoute.currSeg.currPnt == 0)
                    deleteCurrentRoute();

            }
        }
        if (changed)
            delegate.routeChanged(currentRoute);
    }

    /**
     * Builds one green PathOverlay of width 10 per RouteList row, keyed by rp_name and filled with
     * readRoute's points. An error is logged and stops the loop, so the map may be partial or
     * empty.
     */
    private Map<String, PathOverlay> getsavedlist()
    {
        Map<String, PathOverlay> l = new HashMap<String, PathOverlay>();
        try
        {
            RoutePojo p;
            SQLiteDatabase database = this.getWritableDatabase();
            String selectQuery = "SELECT * FROM RouteList";
            Cursor csr = database.rawQuery(selectQuery, null);
            csr.moveToFirst();
            if (csr.moveToFirst())
            {
                do
                {
                    p = new RoutePojo();
                    p.rtepnt_name = csr.getString(csr.getColumnIndex("rp_name"));
                    l.put(p.rtepnt_name, new PathOverlay(Color.GREEN, 10));
                    l.get(p.rtepnt_name).addPoints(readRoute(p.rtepnt_name));
                } while (csr.moveToNext());
            }
            csr.close();
            database.close();

        }
        catch (Exception e)
        {
            Log.e("Error:-", e.getMessage());
        }
        return l;

    }

    /**
     * Looks up the RouteList row of the route numbered one below id, e.g. id 5 queries rp_name
     * Routepnt_4, and returns the cursor moved to its first row; for id 1 or less the result is
     * null.
     */
    Cursor getLastrecord(int id){
    	Cursor csr = null;
    	try {
			SQLiteDatabase database = this.getReadableDatabase();
			if(id>1){
				String selectQuery = "SELECT * FROM RouteList WHERE rp_name='Routepnt_"
						+ (id-1) + "'";
				csr = database.rawQuery(selectQuery, null);

				if (csr != null)
					csr.moveToFirst();
			}			
			database.close();
		} catch (Exception e) {
			Log.e("Error:-", e.getMessage());
		}
    	return csr;
    }
    
    /**
     * Reads only the summary columns of every RouteList row into new RoutePojos; points and
     * segments are not loaded. An error is logged and the rows read so far are returned.
     */
    public ArrayList<RoutePojo> read()
    {
        ArrayList<RoutePojo> list = new ArrayList<RoutePojo>();
        try
        {
            RoutePojo p;
            SQLiteDatabase database = this.getWritableDatabase();
            String selectQuery = "SELECT * FROM RouteList";
            Cursor csr = database.rawQuery(selectQuery, null);
            csr.moveToFirst();
            if (csr.moveToFirst())
            {
                do
                {
                    p = new RoutePojo();
                    p.routename = csr.getString(csr.getColumnIndex("name"));
                    p.date = csr.getString(csr.getColumnIndex("date"));
                    p.rtepnt_name = csr.getString(csr.getColumnIndex("rp_name"));
                    p.totalDistance = csr.getFloat(csr
                            .getColumnIndex("routeDistance"));
                    p.totalTimeSecs = csr.getFloat(csr
                            .getColumnIndex("routeTime"));
                    p.state = csr.getInt(csr.getColumnIndex("state"));
                    p.mode = csr.getInt(csr.getColumnIndex("mode"));

                    list.add(p);
                } while (csr.moveToNext());
            }
            csr.close();
            database.close();
        }
        catch (Exception e)
        {
            Log.e("Error:-", e.getMessage());
        }

        return list;
    }

    /**
     * Finds the summary by display name with a bound parameter. If several rows share the name,
     * the last one read wins because p is replaced on each pass; null means no match or an error.
     */
    public RoutePojo readFullRouteDetails(String r)
    {
        RoutePojo p = null;

        String selectQuery = "SELECT * FROM RouteList WHERE name = ?";
        try
        {

            SQLiteDatabase database = this.getWritableDatabase();

            Cursor csr = database.rawQuery(selectQuery, new String[]{r});
            csr.moveToFirst();
            if (csr.moveToFirst())
            {
                do
                {
                    p = new RoutePojo();
                    p.routename = csr.getString(csr.getColumnIndex("name"));
                    p.date = csr.getString(csr.getColumnIndex("date"));
                    p.rtepnt_name = csr.getString(csr.getColumnIndex("rp_name"));
                    p.totalDistance = csr.getFloat(csr
                            .getColumnIndex("routeDistance"));
                    p.totalTimeSecs = csr.getFloat(csr
                            .getColumnIndex("routeTime"));
                    p.state = csr.getInt(csr.getColumnIndex("state"));
                    p.mode = csr.getInt(csr.getColumnIndex("mode"));
                } while (csr.moveToNext());
            }
            csr.close();
            database.close();
        }
        catch (Exception e)
        {
            Log.e("Error:-", e.getMessage());
        }
        return p;
    }

    /**
     * Reads lat and lon of every row in table r, in the order the cursor returns them. r is put
     * into the SQL unchanged, so it must be an existing point-table name such as Routepnt_2.
     * getFloat limits coordinates to float precision, and on error the points read so far are
     * returned.
     */
    public ArrayList<LatLng> readRoute(String r)
    {
        ArrayList<LatLng> list = new ArrayList<LatLng>();
        String selectQuery = "SELECT * FROM " + r;
        try
        {
            SQLiteDatabase database = this.getWritableDatabase();
            Cursor csr = database.rawQuery(selectQuery, null);
            csr.moveToFirst();
            if (csr.moveToFirst())
            {
                do
                {
                    float lat = csr.getFloat(csr.getColumnIndex("lat"));
                    float lon = csr.getFloat(csr.getColumnIndex("lon"));
                    list.add(new LatLng(lat, lon));
                } while (csr.moveToNext());
            }
            csr.close();
            database.close();

        }
        catch (Exception e)
        {
            Log.e("Error:-", e.getMessage());
        }

        return list;
    }

    /**
     * Reads full point rows of table r into SingleRoutePojo records, the shape updateExistingRoute
     * writes back; the cmt column, the leg length stored by addRoutePoint, goes into
     * srtotalDistance.
     */
    ArrayList<SingleRoutePojo> readSingleRoute(String r)
    {
        ArrayList<SingleRoutePojo> list = new ArrayList<SingleRoutePojo>();
        String selectQuery = "SELECT * FROM " + r;
        try
        {

            SQLiteDatabase database = this.getWritableDatabase();
            SingleRoutePojo p;
            Cursor csr = database.rawQuery(selectQuery, null);
            csr.moveToFirst();
            if (csr.moveToFirst())
            {
                do
                {

                    float lat = csr.getFloat(csr.getColumnIndex("lat"));
                    float lon = csr.getFloat(csr.getColumnIndex("lon"));
                    float cmt = csr.getFloat(csr.getColumnIndex("cmt"));
                    float heading = csr.getFloat(csr.getColumnIndex("heading"));
                    String name = csr.getString(csr.getColumnIndex("name"));
                    String date = csr.getString(csr.getColumnIndex("dateTime"));
                    String wayPoint = csr.getString(csr.getColumnIndex("wpName"));

                    p = new SingleRoutePojo();
                    p.srlat = lat;
                    p.srlon = lon;
                    p.srtotalDistance = cmt;
                    p.srheading = heading;
                    p.srname = name;
                    p.srwpname = wayPoint;
                    p.srdate = date;

                    list.add(p);


                } while (csr.moveToNext());
            }
            csr.close();
            database.close();

        }
        catch (Exception e)
        {
            Log.e("Error:-", e.getMessage());
        }

        return list;
    }

    /**
     * Picks the next free number N with getId and inserts a RouteList row named Route_N with
     * rp_name Routepnt_N and state 0. It then creates the Routepnt_N point table and makes a new
     * in-memory route current, with segment 1 and counter 1. E.g. if Routepnt_1 and Routepnt_4
     * exist, N is 5; if getId fails it returns 0 and the names end in _0.
     */
    public void startNewRoute()
    {
        String sqlRoute = "";
        rtenam = String.format("Route_%d", rtenum = getId());
        sqlRoute = String.format(
                "INSERT INTO RouteList (name,rp_name,state) VALUES ('%s','%s%d',%d)",
                rtenam, "Routepnt_", rtenum, 0);
        dbase = this.getWritableDatabase();
        dbase.execSQL(sqlRoute);
        dbase.close();
        //create route point table here.
        dbase = this.getWritableDatabase();
        String sqlTableCreate = String
                .format("CREATE TABLE IF NOT EXISTS Routepnt_%d(lat FLOAT,lon FLOAT,segmentid INTEGER,dateTime TEXT,heading FLOAT,name TEXT,cmt TEXT,wpName TEXT)", rtenum);
        dbase.execSQL(sqlTableCreate);
        dbase.close();

        //open current route
        currentRoute = new RoutePojo();
        currentRoute.state = RouteState.RS_CURRENT.ordinal();
        currentRoute.routename = rtenam;
        currentRoute.rtepnt_name = String.format("Routepnt_%d", rtenum);
        currentRoute.currSeg = new RouteSeg();
        currentRoute.currSeg.segID = 1;
        // With currPnt starting at 1, the first added point is named RP2, or RP1 if addRoutePoint
        // is called with replace 1.
        currentRoute.currSeg.currPnt = 1;
        currentRoute.segments.add(currentRoute.currSeg);

        routes.add(currentRoute);

    }

    /**
     * Reports whether a stored route already uses this name, skipping rows whose state is
     * RS_CURRENT; it reads RouteList afresh, and the local list hides the routes field.
     */
    private boolean checkDuplicate(String name)
    {
        boolean present = false;
        ArrayList<RoutePojo> routes = read();
        if (routes.size() > 0)
        {
            for (RoutePojo r : routes)
            {
                if (name.contentEquals(r.routename) && (r.state != RouteState.RS_CURRENT.ordinal()))
                {
                    present = true;
                    break;
                }
            }

        }
        return present;
    }

    /**
     * Gets the next route number from the text after the first underscore in each rp_name:
     * Routepnt_1 and Routepnt_3 give 4, and an empty table gives 1. Gaps are not reused. Any
     * exception, such as an rp_name with no numeric suffix, is shown in a Toast and 0 is returned.
     */
    public int getId()
    {
        List<Integer> ids = new ArrayList<Integer>();
        int id = 0;
        try
        {
            SQLiteDatabase database = this.getWritableDatabase();
            String selectQuery = "SELECT * FROM RouteList";
            Cursor csr = database.rawQuery(selectQuery, null);
            csr.moveToFirst();
            if (csr.moveToFirst())
            {
                do
                {
                    String idStr = csr
                            .getString(csr.getColumnIndex("rp_name"));
                    String tid = idStr.split("_")[1];
                    ids.add(Integer.parseInt(tid));

                } while (csr.moveToNext());
            }
            csr.close();
            database.close();

            if (ids.size() != 0)
            {
                // A descending sort puts the largest number first.
                Collections.sort(ids, Collections.reverseOrder());
                id = ids.get(0) + 1;
            }
            else
                id = 1;

        }
        catch (Exception e)
        {
            Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        return id;
    }

    /**
     * Saves the current route under the name routen and marks it RS_DISPLAYED, in memory and in
     * the RouteList row for Routepnt_id; the caller's id, not currentRoute.rtepnt_name, picks the
     * row. Returns 1 when checkdup is 1 and the name is taken, 2 when the update throws, and
     * otherwise 0, including when nothing is current.
     */
    int routeingDone(String routen, int checkdup, int id)
    {
        RoutePojo route = null;
        int ret = 0;
        if (currentRoute != null && currentRoute.state <= RouteState.RS_DORMENT.ordinal())
        {
            if (dbase != null)
            {
                if (checkdup == 1)
                {
                    if (checkDuplicate(routen))
                    {
                        return 1;
                    }
                }
                // The state is set before the write, so after a failed update the route stays
                // current but is already RS_DISPLAYED.
                currentRoute.state = RouteState.RS_DISPLAYED.ordinal();
                String sqlRoute = "UPDATE RouteList set state = ?, name = ? WHERE rp_name = ?";
                try
                {
                    dbase = this.getWritableDatabase();
                    dbase.execSQL(sqlRoute, new Object[]{currentRoute.state, routen,
                            String.format("Routepnt_%d", id)});
                    currentRoute.routename = routen;
                    currentRoute.state = RouteState.RS_DISPLAYED.ordinal();
                    route = currentRoute;
                    // Clearing currentRoute ends recording; later addRoutePoint calls do nothing
                    // until startNewRoute.
                    currentRoute = null;

                    dbase.close();
                }
                catch (Exception e)
                {
                    ret = 2;
                }
            }
            // Runs whenever a route was current with a low enough state; it receives null if dbase
            // was never opened or the update failed.
            delegate.routeSaved(route);
        }

        return ret;
    }

    /**
     * Appends loc to the current segment and its point table and updates the route's running
     * distance and time. With replace 1 the new row reuses the current counter's name, but the
     * counter still advances. E.g. currPnt 3 with replace 0 gives name RP4 and label WP2 TO WP3,
     * then currPnt 4; replace 1 gives RP3 and WP1 TO WP2.
     */
    public void addRoutePoint(Location loc, int replace)
    {
        boolean changed = false;
        if (currentRoute != null)
        {
            if (currentRoute.state < RouteState.RS_DORMENT.ordinal())
            {
                RoutePnt point = new RoutePnt();
                String rp = "";
                String fromTo = "";

                boolean timeAdded = false;
                Date currentTime = new java.util.Date();
                SimpleDateFormat dateFormatted = new SimpleDateFormat(
                        "EEE,MMM dd HH:mm", Locale.ENGLISH);

                String timeString = dateFormatted.format(currentTime);

                if (replace == 1)
                {
                    rp = String.format("RP%d", currentRoute.currSeg.currPnt);
                }
                else
                {
                    rp = String.format("RP%d", currentRoute.currSeg.currPnt + 1);
                }


                // The first leg has no predecessor, so it is labelled WP0 whatever replace is.
                if (currentRoute.currSeg.currPnt == 1)
                {
                    fromTo = "WP0";
                }
                else if (replace == 1)
                {
                    fromTo = "WP" + (currentRoute.currSeg.currPnt - 2) + " TO " + "WP" + (currentRoute.currSeg.currPnt - 1);
                }
                else
                {
                    fromTo = "WP" + (currentRoute.currSeg.currPnt - 1) + " TO " + "WP" + (currentRoute.currSeg.currPnt);
                }

                currentRoute.currSeg.currPnt++;
                point.name = rp;
                point.date = currentTime;
                point.pos = new LatLng(loc.getLatitude(), loc.getLongitude());

                if (currentRoute.currSeg.rtepntlist == null)
                {
                    currentRoute.currSeg.rtepntlist = new ArrayList<RoutePnt>();
                }

                currentRoute.currSeg.rtepntlist.add(point);

                if (currentRoute.prevTime != null)
                {
                    // Date.getTime differences are milliseconds; they are converted to seconds
                    // before being added and stored as routeTime.
                    long delta = currentTime.getTime() - currentRoute.prevTime.getTime();
                    // A zero or negative delta, such as after the clock moves back, adds no time,
                    // yet timeAdded is still set.
                    if (delta > 0)
                    {
                        currentRoute.totalTimeSecs += delta / 1000f;
                    }
                    timeAdded = true;
                }
                currentRoute.prevTime = currentTime;

                float rdir = 0;
                float cmt = 0;
                // distanceTo gives metres, and bearingTo gives degrees east of true north in
                // -180..180; cmt holds this leg's length while totalDistance accumulates.
                if (currentRoute.prevLoc != null)
                {
                    currentRoute.totalDistance += currentRoute.prevLoc.distanceTo(loc);
                    rdir = currentRoute.prevLoc.bearingTo(loc);
                    cmt = currentRoute.prevLoc.distanceTo(loc);
                    timeAdded = true;
                }

                // For the first point the leg runs from a copy of loc to itself, so cmt is 0.
                if (currentRoute.prevLoc == null)
                {
                    Location prevloc = new Location("");
                    prevloc.setLatitude(loc.getLatitude());
                    prevloc.setLongitude(loc.getLongitude());
                    rdir = prevloc.bearingTo(loc);
                    cmt = prevloc.distanceTo(loc);
                }
                // Keeps a reference to the caller's Location, not a copy.
                currentRoute.prevLoc = loc;

                // map a negative bearing to the 0..360 range
                if (rdir < 0)
                {
                    // E.g. -45.3 rounds to 45, then 180 - 45 = 135 and 135 + 180 = 315, which is
                    // 360 plus the rounded bearing.
                    int rev = (int) Math.round(rdir * -1);
                    rev = 180 - rev;
                    rev += 180;
                    rdir = rev;
                }
                else
                {
                    // Non-negative bearings are only rounded, e.g. 30.6 becomes 31.0.
                    rdir = (int) Math.round(rdir);
                }
                // Writes happen only if dbase was opened by an earlier call; otherwise the point
                // stays in memory and no callback fires.
                if (dbase != null)
                {
                    dbase = this.getWritableDatabase();
                    ContentValues data = new ContentValues();
                    data.put("lat", loc.getLatitude());
                    data.put("lon", loc.getLongitude());
                    data.put("name", rp);
                    data.put("dateTime", timeString);
                    data.put("heading", rdir);
                    data.put("cmt", cmt);
                    data.put("wpName", fromTo);
                    data.put("segmentid", currentRoute.currSeg.segID);

                    // insert returns the new row id, or -1 on failure.
                    boolean inserted = dbase.insert(currentRoute.rtepnt_name, null, data) > 0;

                    // After the first point the RouteList summary row is refreshed too, and the
                    // callback follows that update rather than the insert; for the first point it
                    // follows the insert.
                    if (timeAdded)
                    {
                        ContentValues datamain = new ContentValues();
                        datamain.put("mode", (long) currentRoute.mode);
                        datamain.put("routeDistance", currentRoute.totalDistance);
                        datamain.put("routeTime", currentRoute.totalTimeSecs);
                        datamain.put("date", timeString);
                        datamain.put("routePointCnt", currentRoute.rtemarker.size());
                        String strSQL_Table = currentRoute.rtepnt_name;
                        String whereClause = "rp_name = ?";

                        if (dbase.update("RouteList", datamain, whereClause,
                                new String[]{strSQL_Table}) > 0)
                        {
                            changed = true;
                        }
                    }
                    else
                    {
                        changed = inserted;
                    }
                    dbase.close();
                }
            }
        }
        if (changed)
            delegate.routeChanged(currentRoute);
    }

    /**
     * Creates point table strSQL_Table if it is absent and appends each given row to whatever rows
     * it already holds. The result reflects only the last insert, so an empty list gives false,
     * and nothing is written unless dbase was opened earlier.
     */
    public boolean updateExistingRoute(ArrayList<SingleRoutePojo> fullrouteList, String strSQL_Table)
    {
        boolean updated = false;

        if (dbase != null)
        {
            dbase = this.getWritableDatabase();
            String sqlTableCreate = "CREATE TABLE IF NOT EXISTS " + strSQL_Table + "(lat FLOAT,lon FLOAT,segmentid INTEGER,dateTime TEXT,heading FLOAT,name TEXT,cmt TEXT,wpName TEXT)";
            dbase.execSQL(sqlTableCreate);
            dbase.close();
            dbase = this.getWritableDatabase();
            for (int i = 0; i < fullrouteList.size(); i++)
            {
                ContentValues data = new ContentValues();
                data.put("lat", fullrouteList.get(i).srlat);
                data.put("lon", fullrouteList.get(i).srlon);
                data.put("name", fullrouteList.get(i).srname);
                data.put("dateTime", fullrouteList.get(i).srdate);
                data.put("heading", fullrouteList.get(i).srheading);
                data.put("cmt", fullrouteList.get(i).srtotalDistance);
                data.put("wpName", fullrouteList.get(i).srwpname);
                data.put("segmentid", fullrouteList.get(i).srsegid);

                updated = dbase.insert(strSQL_Table, null, data) > 0;
            }
            dbase.close();
        }
        return updated;
    }

    /**
     * Moves the point at index in the current segment to pos, both in memory and in its table row
     * matched by point name. An out-of-range index throws from ArrayList.get, coordinates are
     * stored as float, and the delegate is not called.
     */
    public void changeCurrentRoutePnt(int index, LatLng pos)
    {
        String rp = null;
        if (currentRoute != null)
        {
            if (currentRoute.state < RouteState.RS_DORMENT.ordinal())
            {
                RoutePnt point = currentRoute.currSeg.rtepntlist.get(index);
                if (point != null)
                {
                    rp = point.name;
                    point.pos = pos;
                    if (dbase != null)
                    {
                        dbase = this.getWritableDatabase();
                        ContentValues datamain = new ContentValues();
                        datamain.put("lat", (float) pos.getLatitude());
                        datamain.put("lon", (float) pos.getLongitude());
                        String strSQL_Table = currentRoute.rtepnt_name;
                        String selection = "name = ?";
                        String[] selectionArgs = new String[]{rp};
                        dbase.update(strSQL_Table, datamain, selection,
                                selectionArgs);
                    }
                }
            }
        }
    }

    /**
     * Switches a route between displayed and saved to match onoff, where "on" means a state of at
     * most RS_DISPLAYED; nothing happens if it already matches. The delegate hears of the change
     * before the new state is written to RouteList.
     */
    void setRoute(RoutePojo item, boolean onoff)
    {
        boolean on = item.state <= RouteState.RS_DISPLAYED.ordinal();
        if (on != onoff)
        {
            if (on)
            {
                item.state = RouteState.RS_SAVED.ordinal();
                delegate.routeDisplayOff(item);
            }
            else
            {
                item.state = RouteState.RS_DISPLAYED.ordinal();
                delegate.routeDisplayOn(item);
            }
            updateRouteState(item);
        }
    }

    /**
     * Writes the in-memory state into the RouteList row matched by rtepnt_name.
     */
    private void updateRouteState(RoutePojo route)
    {
        String sqlUpdate = String.format(
                "UPDATE RouteList set state = %d WHERE rp_name = '%s'",
                route.state, route.rtepnt_name);
        dbase = this.getWritableDatabase();
        dbase.execSQL(sqlUpdate);
        dbase.close();
    }
}
