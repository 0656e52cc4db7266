/*
 * Builds a GridDataSource over three rows with a string name, a number amount and a checkbox
 * column done that no row sets. It then checks row selection and selected sums, selection
 * inversion, the rules each cell type enforces, sorting by a column, and the JSON page returned by
 * getPagedRows. Each test starts from its own freshly filled grid.
 */
package com.solvovex.framework.taglib.sgrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.taglib.sgrid.gridDataSource.GridDataSource;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

/** The rules of the grid data held in the session: fill, select, totals, cell types, sort. */
public class GridDataSourceTest
{
    private GridDataSource filledGrid() throws AppException
    {
        HashMap<String, String> types = new HashMap<String, String>();
        types.put("name", "string");
        types.put("amount", "number");
        types.put("done", "checkbox");
        // The column-type map is passed in both the first and eighth places; every other list and
        // map is empty.
        GridDataSource grid = new GridDataSource(types, new HashMap<String, String>(), new ArrayList<String>(),
                new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>(),
                types, new HashMap<String, String>());
        DataStore ds = new DataStore();
        String[] names = {"c", "a", "b"};
        double[] amounts = {1.5, 2, 3};
        for (int i = 0; i < names.length; i++)
        {
            DataObject row = new DataObject();
            row.put("name", names[i]);
            row.put("amount", amounts[i]);
            ds.addRow(row);
        }
        // fillData answers the number of rows it took, 3 here.
        assertEquals(3, grid.fillData(ds));
        return grid;
    }

    @Test
    public void selectionDrivesSelectedTotals() throws Exception
    {
        GridDataSource grid = filledGrid();
        // Row indexes start at 0. Rows 0 and 2 hold 1.5 and 3, so the selected sum is 4.5, while
        // all three rows give 6.5.
        grid.selectRow(0);
        grid.selectRow(2);
        assertEquals(2, grid.getSelectedRowCount());
        assertEquals(4.5, grid.calculateSelectedSum("amount"), 1e-9);
        assertEquals(6.5, grid.calculateSum("amount"), 1e-9);
        // Inverting leaves only row 1 selected, whose amount is 2.
        grid.invertSelect();
        assertEquals(1, grid.getSelectedRowCount());
        assertEquals(2.0, grid.calculateSelectedSum("amount"), 1e-9);
    }

    @Test
    public void cellsKeepTheirColumnType() throws Exception
    {
        GridDataSource grid = filledGrid();
        // a checkbox cell filled with nothing holds "0"; only "0", "1" and blank may be set
        assertEquals("0", grid.getAllDS().getString(0, "done"));
        grid.setCellValue(0, "done", "1");
        assertEquals("1", grid.getAllDS().getString(0, "done"));
        try
        {
            grid.setCellValue(0, "done", "2");
            fail("a checkbox cell took 2");
        } catch (AppException expected)
        {
        }
        // a blank number cell becomes 0
        grid.setCellValue(1, "AMOUNT", "");
        // The upper-case AMOUNT above still reached the amount column: row 1's 2 became 0, so the
        // sum minus 1.5 and 3 is 0.
        assertEquals(0.0, grid.calculateSum("amount") - 1.5 - 3, 1e-9);
    }

    @Test
    public void sortOrdersTheRows() throws Exception
    {
        GridDataSource grid = filledGrid();
        // sort answers a DataStore ordered by name ascending, so c, a, b come back as a, b, c.
        DataStore sorted = grid.sort("name");
        assertEquals("a", sorted.getString(0, "name"));
        assertEquals("c", sorted.getString(2, "name"));
    }

    @Test
    public void aPageReportsTheWholeGridsTotal() throws Exception
    {
        // The range 0 to 1 gives two rows, both ends included, while total still counts all three
        // rows of the grid.
        JSONObject page = new JSONObject(filledGrid().getPagedRows(0, 1));
        assertEquals(3, page.getInt("total"));
        assertEquals(2, page.getJSONArray("rows").length());
    }
}
