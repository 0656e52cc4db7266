/*
 * A DataStore used as a filterable view over a private clone of the source store. Adding,
 * inserting and deleting rows through this class also applies the change to the clone. After
 * filter has narrowed the visible rows, removeFilter can then rebuild the full current row set
 * from the clone.
 */
package com.solvovex.framework.mobileTaglib.mgrid.mgridDataSource;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

public class MDSView extends DataStore {
    private static final long serialVersionUID = 1L;

    private DataStore orignDS = null;

    /**
     * Clears the view, then copies every row and a non-empty type list from ds.
     */
    private void init(DataStore ds) throws AppException {
        clear();
        if (ds != null) {
            for (int i = 0; i < ds.size(); i++) {
                super.addRow(ds.getRow(i));
            }
            if (ds.getTypeList() != null && (!"".equals(ds.getTypeList())))
                setTypeList(ds.getTypeList());
        }
    }

    public MDSView(DataStore ds) throws AppException {
        // ds must be non-null, since clone is called on it directly.
        orignDS = ds.clone();
        init(orignDS);

    }

    public void appendRow() throws AppException {
        super.addRowWithDefaultColumns();
        orignDS.addRow(getRow(size() - 1));
    }

    public void appendRow(DataObject o) {
        super.addRow(o);
        orignDS.addRow(o);
    }

    @Override
    public void insertRow(int row) throws AppException {
        super.insertRowWithDefaultColumns(row);
        // The new row is appended to the end of the clone, so after removeFilter it appears last
        // rather than at the index it was inserted at.
        orignDS.addRow(getRow(row));
    }

    @Override
    public void insertRow(int row, DataObject o) throws AppException {
        super.insertRow(row, o);
        orignDS.addRow(o);
    }

    public void deleteRow(int row) throws AppException {
        Object o = super.delRow(row);
        orignDS.remove(o);
    }

    public void setFilter(String filter) throws AppException {
        if (filter != null)
            super.filter(filter);
    }

    public void removeFilter() throws AppException {
        init(orignDS);
    }

    public void deleteRowBlock(int beginIndex, int endIndex) throws AppException {
        // Deletes from the high index downward so the lower indices still point at the same rows;
        // for 2..4 the rows go in the order 4, 3, 2.
        for (int i = endIndex; i >= beginIndex; i--) {
            Object o = super.delRow(i);
            orignDS.remove(o);
        }
    }


}
