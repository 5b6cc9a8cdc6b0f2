/*
 * Provides one lazily opened DatabaseAdapter shared by every caller through the enum singleton.
 * Double-checked locking creates and opens it on the first getDB call, and later calls return the
 * same instance without using their context.
 */
package eu.fenterex.mtracepc;

import android.content.Context;

public enum GlobalState{
    INSTANCE;
    private DatabaseAdapter database = null;
    public DatabaseAdapter getDB(Context context){
        if (database==null){
            synchronized(this){
                if (database==null){
                    database = new DatabaseAdapter(context);
                    database.open();
                }
            }
        }
        return database;
    }
}
