package com.att.halox.HaloCHotUpdate.sqlite;

import android.provider.BaseColumns;

/**
 * Names of the RemoteErrors table and its columns. These must stay in step with the CREATE
 * statement in RemoteErrorDBHelper, because that statement builds its column list from these
 * constants.
 */
public final class RemoteErrorContract {

    /*The Constructor is private so that the contract class cannot be instantiated*/
    private RemoteErrorContract(){

    }//private

    /**
     * Each Inner Class Represents the structure of a table.
     * _ID (from BaseColumns) represents the row id
     */


    public static class ErrorEntry implements BaseColumns {

        public static final String TABLE_NAME = "RemoteErrors";
        public static final String COLUMN_NAME_ERROR = "error";
        public static final String COLUMN_NAME_ERROR_DES = "error_des";
        public static final String COLUMN_NAME_ERROR_MSG_ENGLISH = "error_msg_english";
        public static final String COLUMN_NAME_ERROR_MSG_SPANISH = "error_msg_spanish";
        // Error Type
        public static final String COLUMN_NAME_ERROR_TYPE = "error_type";
        /**
         * error_type is declared INTEGER in the schema, while every other column here is TEXT.
         */
        public static final String COLUMN_NAME_ERROR_STYLE = "error_style";

    }//ErrorEntry

}//RemoteErrorContract
