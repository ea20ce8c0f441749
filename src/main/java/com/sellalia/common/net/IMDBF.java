package com.sellalia.common.net;

/**
 * Read access shared by MDBF and MDBFNew: records of field id -> value, read through a current row.
 */
public interface IMDBF {
    String getString(int fieldId);

    int getInt(int fieldId);

    int getRecordCount();

    void moveToRow(int row);
}
