/*
 * Reads and writes menu entries in menu_table of the SQLCipher-encrypted event database, and turns
 * each row into a Menu through parseMenu. Every public method gives an empty result when the
 * Context is null. Otherwise it loads the SQLCipher native libraries before opening the database.
 * The list readers return rows sorted by order_menu, some narrowed by the social or athome flags.
 * selectMenu(db, context, type) builds on select and drops entries the user may not see. insert
 * overwrites rows by key and delete empties the table.
 */
package com.norralix.eventsbox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.Join;
import com.norralix.eventsbox.model.Menu;
import com.norralix.eventsbox.singleton.DynamicFieldsSingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class MenuDAOImplem {

    public MenuDAOImplem() {
    }

    /**
     * Returns every menu row, ascending by order_menu. An empty table gives an empty list, not
     * null.
     */
    public ArrayList<Menu> select(EventDatabase db,Context context) {

        if(context == null){
            return new ArrayList<Menu>();
        }

        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase("YOUR_DATABASE_PASSWORD");
        ArrayList<Menu> menuList = new ArrayList<Menu>();
        String QUERY = "SELECT * FROM menu_table ORDER BY order_menu";
        Cursor c = sqLiteDatabase.rawQuery(QUERY, null);
        // moveToFirst is false for an empty result, so the do-while body runs only when there is
        // at least one row.
        if (c.moveToFirst()) {
            do {
                Menu menu = parseMenu(c);
                menuList.add(menu);
            } while (c.moveToNext());
        }
        c.close();
        return menuList;
    }

    /**
     * Same as select, but keeps only rows whose social column equals 1, still in order_menu order.
     */
    public ArrayList<Menu> selectSocial(EventDatabase db,Context context) {
        if(context == null){
            return new ArrayList<Menu>();
        }

        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase("YOUR_DATABASE_PASSWORD");
        ArrayList<Menu> menuList = new ArrayList<Menu>();
        String QUERY = "SELECT * FROM menu_table where social = 1  ORDER BY order_menu";
        Cursor c = sqLiteDatabase.rawQuery(QUERY, null);
        if (c.moveToFirst()) {
            do {
                Menu menu = parseMenu(c);
                menuList.add(menu);
            } while (c.moveToNext());
        }
        c.close();
        return menuList;
    }

    /**
     * Same as select, but keeps only rows whose athome column equals 1.
     */
    public ArrayList<Menu> selectAtHome(EventDatabase db, Context context) {
        if(context == null){
            return new ArrayList<Menu>();
        }

        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase("YOUR_DATABASE_PASSWORD");
        ArrayList<Menu> menuList = new ArrayList<Menu>();
        String QUERY = "SELECT * FROM menu_table where athome = 1  ORDER BY order_menu";
        Cursor c = sqLiteDatabase.rawQuery(QUERY, null);
        if (c.moveToFirst()) {
            do {
                Menu menu = parseMenu(c);
                menuList.add(menu);
            } while (c.moveToNext());
        }
        c.close();
        return menuList;
    }

    /**
     * Looks up the entry whose content column equals the given key, which is passed as a bound
     * argument rather than joined into the SQL. With no match it returns a fresh Menu with default
     * fields. With several matches the loop overwrites menu on each row, so the last row the
     * cursor yields wins.
     */
    public Menu selectMenu(EventDatabase db, String content,Context context) {
        if(context == null){
            return new Menu();
        }

        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase("YOUR_DATABASE_PASSWORD");
        String QUERY = "SELECT * FROM menu_table WHERE content = ?";
        Menu menu = new Menu();
        Cursor c = sqLiteDatabase.rawQuery(QUERY, new String[]{String.valueOf(content)});
        if (c.moveToFirst()) {
            do {
                menu = parseMenu(c);
            } while (c.moveToNext());
        }
        c.close();
        return menu;
    }

    /**
     * Returns the rows for five fixed content keys. The query has no ORDER BY, so the list comes
     * in whatever order SQLite returns. A key with no row is simply absent from the list.
     */
    public ArrayList<Menu> selectFavTabs(EventDatabase db,Context context) {
        if(context == null){
            return new ArrayList<Menu>();
        }

        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase("YOUR_DATABASE_PASSWORD");
        ArrayList<Menu> menuList = new ArrayList<Menu>();
        String QUERY = "SELECT * FROM menu_table where content = 'agenda' OR content = 'explore' OR content = 'speakers' OR content = 'exhibitors' OR content = 'sponsors'";
        Cursor c = sqLiteDatabase.rawQuery(QUERY, null);
        if (c.moveToFirst()) {
            do {
                Menu menu = parseMenu(c);
                menuList.add(menu);
            } while (c.moveToNext());
        }
        c.close();
        return menuList;
    }

    /**
     * Writes one menu with replace, which removes any row that clashes on a unique key and inserts
     * the new one, so saving the same id again updates it. Returns false only for a null Context
     * or a null writable handle. Otherwise it returns true, because the row id from replace is not
     * examined.
     */
    public boolean insert(Menu menu, EventDatabase db,Context context) {
        if(context == null){
            return false;
        }

        SQLiteDatabase.loadLibs(context);
        boolean isInserted = false;
        // This call only checks that a writable handle can be obtained; the next line fetches the
        // handle used for the write.
        if (db.getWritableDatabase("YOUR_DATABASE_PASSWORD") == null){
            return false;
        }
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase("YOUR_DATABASE_PASSWORD");
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", menu.getId());
        contentValues.put("id_nav", menu.getId_nav());
        contentValues.put("title", menu.getTitle());
        contentValues.put("icon", menu.getIcon());
        contentValues.put("type", menu.getType());
        contentValues.put("content", menu.getContent());
        contentValues.put("id_page", menu.getId_page());
        contentValues.put("admin", menu.getAdmin());
        contentValues.put("social", menu.getSocial());
        contentValues.put("location", menu.getLocation());
        contentValues.put("athome", menu.getAtHome());
        contentValues.put("pro", menu.getPro());
        // The model's order field is stored in order_menu, the column that the list queries sort
        // on.
        contentValues.put("order_menu", menu.getOrder());
        contentValues.put("main", menu.getMain());
        contentValues.put("filters", menu.getFilters());
        contentValues.put("content_type", menu.getContent_type());
        contentValues.put("id_layout", menu.getId_layout());

        sqLiteDatabase.replace("menu_table", null, contentValues);
        isInserted = true;
        return isInserted;
    }

    /**
     * Removes every row from menu_table but keeps the table itself, and returns true once the
     * statement has run.
     */
    public boolean delete(EventDatabase db,Context context){
        if(context == null){
            return false;
        }
        SQLiteDatabase.loadLibs(context);
        boolean isDeleted = false;
        if (db.getWritableDatabase("YOUR_DATABASE_PASSWORD") == null){
            return false;
        }
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase("YOUR_DATABASE_PASSWORD");
        String QUERY = "DELETE FROM menu_table";
        sqLiteDatabase.execSQL(QUERY);
        isDeleted = true;
        return isDeleted;
    }

    /**
     * Builds a Menu from the cursor's current row by looking up each column by name. The query may
     * therefore return columns in any order, but it must include all seventeen names read here.
     * order_menu fills order and athome fills atHome.
     */
    private Menu parseMenu(Cursor c) {
        Menu menu = new Menu();
        int id = c.getInt(c.getColumnIndex("id"));
        int id_nav = c.getInt(c.getColumnIndex("id_nav"));
        String title = c.getString(c.getColumnIndex("title"));
        int icon = c.getInt(c.getColumnIndex("icon"));
        int type = c.getInt(c.getColumnIndex("type"));
        String content = c.getString(c.getColumnIndex("content"));
        int id_page = c.getInt(c.getColumnIndex("id_page"));
        int admin = c.getInt(c.getColumnIndex("admin"));
        int social = c.getInt(c.getColumnIndex("social"));
        int location = c.getInt(c.getColumnIndex("location"));
        int athome = c.getInt(c.getColumnIndex("athome"));
        int pro = c.getInt(c.getColumnIndex("pro"));
        int order = c.getInt(c.getColumnIndex("order_menu"));
        int main = c.getInt(c.getColumnIndex("main"));
        String filters = c.getString(c.getColumnIndex("filters"));
        int content_type = c.getInt(c.getColumnIndex("content_type"));
        int id_layout = c.getInt(c.getColumnIndex("id_layout"));
        menu.setId(id);
        menu.setId_nav(id_nav);
        menu.setTitle(title);
        menu.setIcon(icon);
        menu.setType(type);
        menu.setContent(content);
        menu.setId_page(id_page);
        menu.setAdmin(admin);
        menu.setSocial(social);
        menu.setLocation(location);
        menu.setAtHome(athome);
        menu.setPro(pro);
        menu.setOrder(order);
        menu.setMain(main);
        menu.setFilters(filters);
        menu.setContent_type(content_type);
        menu.setId_layout(id_layout);

        return menu;
    }

    /**
     * Starts from the full ordered list from select and removes entries the current user may not
     * see. It first collects the non-empty values of type 2 joins from DynamicFieldsSingleton. A
     * menu is kept only if its filters are empty or share one value with that collection. The
     * networking screens are then dropped when the networking rule applies.
     */
    public ArrayList<Menu> selectMenu(EventDatabase db, Context context, int type){
        ArrayList<Menu> menos = new ArrayList<>();
        ArrayList<Join> joins = DynamicFieldsSingleton.getInstance(context);
        ArrayList<Menu> menus = select(db,context);
        ArrayList<String> filters = new ArrayList<>();

        // Only joins of type 2 contribute, and empty values are skipped so that a blank field can
        // never match a filter.
        for(Join join:joins){
            if(join.getType()==2){
                if(!join.getValue().equals("")){
                    filters.add(join.getValue());
                }
            }
        }

        for (Menu menu: menus){
            boolean isAdded = false;
            // A filtered menu is shown only if one of its filters matches a user field value
            if(!menu.getFilters().equals("")){
                String charSequence = menu.getFilters();

                // Filters are split on commas and compared as exact strings, with no trimming. For
                // example, filters "vip,press" with collected values ["press"] keeps the menu on
                // the second piece, but "vip, press" yields " press" and does not match.
                String[] arrays = charSequence.split(",");
                for (int i = 0; i < arrays.length; i++) {
                    if(filters.contains(arrays[i])){
                        isAdded = true;
                        break;
                    }
                }

                // No piece matched, so the entry is skipped before the networking check is
                // reached.
                if(!isAdded){
                    continue;
                }

            }

            // Hide networking entries when networking is not available
            if(!PreferencesNorralix.getNetworkingModule(context) && PreferencesNorralix.getNetworkingActivated(context)==2){
                // These five navigation ids are left out only when the module flag is false and
                // the activation setting equals 2; every other entry passes through unchanged.
                if( menu.getId_nav()==R.id.nav_messages || menu.getId_nav()==R.id.nav_board || menu.getId_nav()==R.id.nav_meetings || menu.getId_nav()==R.id.nav_meetings_slots || menu.getId_nav()==R.id.nav_1to1){
                    continue;
                }
            }
            menos.add(menu);

        }
        return menos;
    }
}
