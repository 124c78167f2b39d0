/*
 * Checks that a row over two Integer columns reads its set field back through the long accessor
 * and reads its never-set field as 0.
 */
package oblaVex.swingDataTable;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import oblaVex.swingDataType.SwingDbDataType;

/**
 * A data row's typed reads, as the generic table reads the row's values to write them.
 */
@RunWith(RobolectricTestRunner.class)
public class SwingDataRowTest {

    @Test
    public void aNullIntegerFieldReadsAsZero() throws Exception {
        SwingDataColumnCollection columns = new SwingDataColumnCollection();
        columns.addColumnWithName("customer_ID", SwingDbDataType.Integer);
        columns.addColumnWithName("country_ID", SwingDbDataType.Integer);
        SwingDataRow row = new SwingDataRow(columns);
        row.setFieldValueByName("customer_ID", 7);

        assertEquals(7, row.fieldValueAsLongByName("customer_ID"));
        // country_ID was never set, so its value is null, and the long read turns that into 0
        // instead of failing.
        assertEquals(0, row.fieldValueAsLongByName("country_ID"));
    }
}
