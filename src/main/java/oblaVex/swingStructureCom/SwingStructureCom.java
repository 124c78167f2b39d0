/*
 * Builds comma-separated, SQL-ready ID lists from a hierarchy of structure nodes and from group
 * administration links, and keeps the results in fields that the getters read.
 * loadDataWithStructurecom_ID takes the representants attached to one node, gathers every
 * descendant node by recursing through parent links, takes the representants of those descendants,
 * and merges the two lists. loadDataWithRepresentant_ID starts from a representant's group
 * memberships and follows admin links from group to group, collecting the members of each
 * administered group without duplicates. The static SwingMobileApplication.swingV4 flag picks one
 * of two table layouts, and column aliases keep the row field names the same in both. The getters
 * return whatever the last load call left.
 */
package oblaVex.swingStructureCom;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.ArrayList;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabase;

public class SwingStructureCom {
    /**
     * Holds null until loadDataWithRepresentant_ID runs, because the constructor does not set it.
     */
    private String representantGroups_ID;

    private SwingDatabase database;

    private String structurecomChilds_ID;
    private String representantBrothers_ID;
    private String representantChilds_ID;
    private String representantBrothersChilds_ID;

    /**
     * The list fields start as empty strings, so the getters return "" rather than null before any
     * load.
     */
    public SwingStructureCom(SwingDatabase swData) {
        database = swData;
        structurecomChilds_ID = "";
        representantBrothers_ID = "";
        representantChilds_ID = "";
        representantBrothersChilds_ID = "";
    }

    public void loadDataWithStructurecom_ID(String structurecom_ID) {
        // The single node ID is quoted so it forms a one-element IN list, for example 12 becomes
        // '12'.
        representantBrothers_ID = loadRepresentantsDataWithStructurecomList(quoteString(structurecom_ID));

        // One buffer is shared by the whole recursion, so every descendant at every depth ends up
        // in a single list.
        SwingStringEx stringEx = new SwingStringEx();
        loadChildsDataWithStructurecom_ID(structurecom_ID, stringEx);
        structurecomChilds_ID = stringEx.getText().toString();

        // The descendant list built above is used directly as the IN list, so that step has to run
        // first.
        representantChilds_ID = loadRepresentantsDataWithStructurecomList(structurecomChilds_ID);
        computeStructurecomData();
    }

    /**
     * Merges the two representant lists with ",", for example "'7','9'" and "'12'" give
     * "'7','9','12'". A null value (returned when a query throws) counts the same as an empty one.
     */
    private void computeStructurecomData() {
        if(representantBrothers_ID != null && !representantBrothers_ID.isEmpty() &&
                representantChilds_ID != null && !representantChilds_ID.isEmpty()) {
            representantBrothersChilds_ID = (representantBrothers_ID + "," + representantChilds_ID);
        }
       else if(representantBrothers_ID != null && !representantBrothers_ID.isEmpty()) {
           representantBrothersChilds_ID = representantBrothers_ID;
       }
       else if(representantChilds_ID != null && !representantChilds_ID.isEmpty()) {
           representantBrothersChilds_ID = representantChilds_ID;
       }
       else {
           representantBrothersChilds_ID = "";
       }
    }

    public void loadDataWithRepresentant_ID(String representant_ID) {
        representantGroups_ID = loadGroupsWithRepresentant_ID(representant_ID);
    }

    // region private method definition

    private void loadChildsDataWithStructurecom_ID(String structurecom_ID, SwingStringEx lastStringEx) {
        // Walks the tree depth first: each child is appended quoted, then its own descendants
        // follow. For a parent P with children A (which has child A1) and B, the buffer becomes
        // "'A', 'A1', 'B'". The ", " separator is added only when the buffer already has text, so
        // the first entry has none. An exception is printed and swallowed, leaving whatever was
        // appended before it.
        try {
            // Both queries alias their column to baseusertree_ID, so the row is read the same way
            // whatever the flag.
            SwingDataTable tableStructurecom = (SwingMobileApplication.swingV4
                    ? database.databaseQueryFactoryWithQuery(
                            "SELECT baseusertree_ID FROM sw_data_baseUserTree WHERE baseusertree_ID_parent = ?",
                            structurecom_ID)
                    : database.databaseQueryFactoryWithQuery(
                            "SELECT structurecom_ID AS baseusertree_ID FROM sw_data_structurecom WHERE structurecom_ID_parent = ?",
                            structurecom_ID)).executeAdapterQuery();

            if (tableStructurecom != null && tableStructurecom.rows.size() > 0) {
                for (SwingDataRow row : tableStructurecom.rows) {
                    if (lastStringEx != null && lastStringEx.length() > 0) {
                        lastStringEx.innerAppend(", ");
                    }

                    String childStructurecom_ID = row.fieldValueAsStringByName("baseusertree_ID");
                    lastStringEx.innerAppend(quoteString(childStructurecom_ID));

                    // The raw, unquoted child ID is passed on as the bind parameter for the next
                    // level.
                    loadChildsDataWithStructurecom_ID(childStructurecom_ID, lastStringEx);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private String loadRepresentantsDataWithStructurecomList(String structurecom_ID_List) {
        // Returns the IDs joined by "," with no space, "" when no rows match, or null when the
        // query throws. The IN list is concatenated into the SQL text, so callers must pass it
        // already quoted and separated.
        try {
            SwingStringEx stringEx = new SwingStringEx();

            String dbQueryStructurecom;
            if(SwingMobileApplication.swingV4) {
                dbQueryStructurecom = "SELECT baseUser_ID FROM sw_data_baseUser WHERE baseusertree_ID IN ( " +
                        structurecom_ID_List + " )";
            }
            else {
                dbQueryStructurecom = "SELECT representant_ID AS baseUser_ID FROM sw_data_representant WHERE structurecom_ID IN ( " +
                        structurecom_ID_List + " )";
            }

            SwingDataTable tableStructurecom = database.executeAdapterQueryWithString((dbQueryStructurecom));

            if (tableStructurecom != null && tableStructurecom.rows.size() > 0) {
                for (SwingDataRow row : tableStructurecom.rows) {
                    if (stringEx.length() > 0) {
                        stringEx.innerAppend(",");
                    }

                    // In the swingV4 layout IDs are appended as they come, and in the other layout
                    // each one is quoted.
                    if(SwingMobileApplication.swingV4) {
                        String representant_ID = row.fieldValueAsStringByName("baseUser_ID");
                        stringEx.innerAppend(representant_ID);
                    }
                    else {
                        String representant_ID = row.fieldValueAsStringByName("baseUser_ID");
                        stringEx.innerAppend(quoteString(representant_ID));
                    }
                }
            }
            return stringEx.getText().toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private String loadGroupsWithRepresentant_ID(String representant_ID) {
        // Returns "" when neither membership table exists, when the representant has no
        // memberships, when no representant is found, or when an exception occurs. Both table
        // names are checked whatever the flag.
        try {
            if(database.tableExists("sw_data_baseusergroupuser") ||
                    database.tableExists("sw_data_structgrouperepre")) {
                SwingDataTable tableStructgrouperepre = (SwingMobileApplication.swingV4
                        ? database.databaseQueryFactoryWithQuery(
                                "SELECT baseusergroupuser_ID FROM sw_data_baseUserGroupUser WHERE baseUser_ID = ?",
                                representant_ID)
                        : database.databaseQueryFactoryWithQuery(
                                "SELECT structgroupe_ID AS baseusergroupuser_ID FROM sw_data_structgrouperepre WHERE representant_ID = ?",
                                representant_ID)).executeAdapterQuery();

                if (tableStructgrouperepre != null && tableStructgrouperepre.rows.size() > 0) {
                    // processedItems is one visited set for all starting groups, so a group
                    // reached from two memberships is walked once. outArray keeps quoted
                    // representant IDs in first-seen order.
                    ArrayList<String> processedItems = new ArrayList<>();
                    ArrayList<String> outArray = new ArrayList<>();

                    for (SwingDataRow row : tableStructgrouperepre.rows) {
                        String structgroupe_ID = row.fieldValueAsStringByName("baseusergroupuser_ID");
                        loadGroupsWithStructgroupe_ID(structgroupe_ID, processedItems, outArray);
                    }
                    if (outArray.size() > 0) {
                        SwingStringEx stringEx = new SwingStringEx();
                        for (String oneUser_ID : outArray) {
                            stringEx.innerAppend(oneUser_ID);
                            stringEx.innerAppend(", ");
                        }
                        // Drops the trailing ", ". For outArray ['5','8'] the buffer "'5', '8', "
                        // has length 10 and is cut to 8, giving "'5', '8'". This runs only when
                        // outArray is not empty, so the length never goes below 2.
                        int finalLen = stringEx.length() - 2;
                        stringEx.innerSubstring(0, finalLen);
                        return stringEx.getText().toString();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    private void loadGroupsWithStructgroupe_ID(String structgroupe_ID, ArrayList<String> processedItems,
                                               ArrayList<String> processedRepresentants_ID) {
        try {
            // Null or empty IDs and groups already visited stop the recursion, which keeps a cycle
            // of admin links from looping.
            if (structgroupe_ID == null || structgroupe_ID.length() <= 0 || processedItems.contains(structgroupe_ID)) {
                return;
            }
            // The group is marked before its children are queried, so a group that administers
            // itself returns at once.
            processedItems.add(structgroupe_ID);

            SwingDataTable tableStructgroupeadmin = (SwingMobileApplication.swingV4
                    ? database.databaseQueryFactoryWithQuery(
                            "SELECT baseusergroup_ID FROM sw_data_baseUserGroupAdmin WHERE baseusergroup_ID_admin = ?",
                            structgroupe_ID)
                    : database.databaseQueryFactoryWithQuery(
                            "SELECT structgroupe_ID AS baseusergroup_ID FROM sw_data_structgroupeadmin WHERE structgroupe_ID_admin = ?",
                            structgroupe_ID)).executeAdapterQuery();

            if (tableStructgroupeadmin != null && tableStructgroupeadmin.rows.size() > 0) {
                for (SwingDataRow row : tableStructgroupeadmin.rows) {
                    String usergroupe_ID = row.fieldValueAsStringByName("baseusergroup_ID");
                    // Members are collected only from groups administered by this group. The
                    // starting group's own members are added only if an admin chain leads back to
                    // it.
                    loadRepresentantsWithStructgroupe_ID(usergroupe_ID, processedItems, processedRepresentants_ID);
                    loadGroupsWithStructgroupe_ID(usergroupe_ID, processedItems, processedRepresentants_ID);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadRepresentantsWithStructgroupe_ID(String usergroupe_ID, ArrayList<String> processedItems,
                                                      ArrayList<String> processedRepresentants_ID) {
        try {
            // Both queries alias the member column to baseuser_ID for a single read path.
            SwingDataTable tableRepresentant = (SwingMobileApplication.swingV4
                    ? database.databaseQueryFactoryWithQuery(
                            "SELECT baseuser_ID FROM sw_data_baseUserGroupUser WHERE baseusergroup_ID = ?",
                            usergroupe_ID)
                    : database.databaseQueryFactoryWithQuery(
                            "SELECT representant_ID AS baseuser_ID FROM sw_data_structgrouperepre WHERE structgroupe_ID = ?",
                            usergroupe_ID)).executeAdapterQuery();
            if (tableRepresentant != null && tableRepresentant.rows.size() > 0) {
                for (SwingDataRow row : tableRepresentant.rows) {
                    // The ID is quoted before the contains check, so it is compared in the same
                    // form as the stored entries.
                    String representant_ID = quoteString(row.fieldValueAsStringByName("baseuser_ID"));
                    if(!processedRepresentants_ID.contains(representant_ID)) {
                        processedRepresentants_ID.add(representant_ID);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null argument yields 'null', because string concatenation renders null as that text. A
     * value such as it's becomes 'it''s'.
     */
    private String quoteString(String someString) {
        // single quotes are doubled so the value stays one SQL literal
        return ("'" + (someString != null ? someString.replace("'", "''") : null) + "'");
    }

    // endregion

    public String getStructurecomChilds_ID() {
        // The quoted descendant node IDs joined by ", ", or "" when the node has no children.
        return structurecomChilds_ID;
    }

    public String getRepresentantBrothers_ID() {
        // The representants on the node itself, or null if their query threw.
        return representantBrothers_ID;
    }

    public String getRepresentantChilds_ID() {
        return representantChilds_ID;
    }

    public String getRepresentantBrothersChilds_ID() {
        // The union of the node's own representants and its descendants' representants.
        return representantBrothersChilds_ID;
    }

    public String getRepresentantGroups_ID() {
        // The quoted member IDs joined by ", ", "" when none are found, or null before any
        // representant load.
        return representantGroups_ID;
    }
}
