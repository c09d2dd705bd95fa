/*
 * Opens a version 1 database through the AbDBHelper base class, handing it the file name, the
 * version and PersonBean as its only entity class.
 */
package com.quareto.oillv.db;

import android.content.Context;

import com.ab.db.orm.AbDBHelper;
import com.quareto.oillv.beans.PersonBean;

public class DBHelper extends AbDBHelper {

    private static final String DBNAME = "gangxin.db";  
    private static final int DBVERSION = 1;  
 
    private static final Class<?>[] clazz = { PersonBean.class };
	
	public DBHelper(Context context) {
		super(context, DBNAME, null, DBVERSION, clazz);
    }  
        
}
