/*
 * Holds one gamification record (id, title, description, task count, module, order value and a
 * JSON string of tasks) next to string constants naming a table and its columns. getTaskArrayList
 * turns the stored JSON into Task objects through the shared Gson instance, so callers read tasks
 * through that method rather than the raw string.
 */
package com.norralix.eventsbox.gamification;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norralix.eventsbox.model.Task;
import com.norralix.eventsbox.singleton.GsonSingleton;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Gamification {

    public final static String COLUMN_ID = "id";
    public final static String COLUMN_TITLE = "title";
    public final static String COLUMN_DESC = "desc_gamification";
    public final static String COLUMN_TASKS = "tasks";

    public final static String COLUMN_TASKARRAY = "task_array";
    public final static String COLUMN_MODULE = "module";
    public final static String COLUMN_ORDER = "gamif_order";

    public final static String TABLE_NAME = "gamification";

    private int id = 0;
    private String title = "";
    private String desc = "";
    private int tasks = 0;
    private int order;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getModule() {
        return module;
    }

    public void setModule(int module) {
        this.module = module;
    }

    private int module = 0;

    public String getTask_array() {
        return task_array;
    }

    public void setTask_array(String task_array) {
        this.task_array = task_array;
    }

    private String task_array = "";

    /**
     * Parses task_array as a JSON array of Task. Gson yields null for an empty string such as the
     * default "", and that null is replaced by an empty list, so callers never get null. Malformed
     * JSON makes Gson throw.
     */
    public ArrayList<Task> getTaskArrayList() {
        Gson gson = GsonSingleton.getInstance();
        // The anonymous TypeToken subclass keeps the generic element type, which a plain
        // ArrayList.class would lose to erasure.
        Type collectionType = new TypeToken<ArrayList<Task>>(){}.getType();
        ArrayList<Task> obj = gson.fromJson(this.getTask_array(), collectionType);
        if (obj == null){
            obj = new ArrayList<>();
        }
        return obj;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getTasks() {
        return tasks;
    }

    public void setTasks(int tasks) {
        this.tasks = tasks;
    }

}
