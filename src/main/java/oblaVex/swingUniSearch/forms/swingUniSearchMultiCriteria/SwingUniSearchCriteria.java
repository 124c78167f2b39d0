/*
 * Holds one criterion's saved state as plain mutable values with no validation: the filter text,
 * whether it is active and its comparison operator. The multi-criteria view fills one per row when
 * it saves and reads them back when it restores.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchMultiCriteria;

import oblaVex.swingComparison.SwingComparisonOperatorType;

public class SwingUniSearchCriteria 
  {

    
    // ATTRIBUT
    private String                  filterValue;
    /**
     * Defaults to false, and operatorType stays null until a setter runs.
     */
    private boolean                 isActive;
    private SwingComparisonOperatorType operatorType;
    
    
    
    // GETTER SETTER
    public SwingComparisonOperatorType getOperatorType ()                                            { return operatorType; }
    public void setOperatorType (SwingComparisonOperatorType _operatorType)                          { operatorType = _operatorType; }
    public String getFilterValue ()                                                                  { return filterValue; }
    public void setFilterValue (String _filterValue)                                                 { filterValue = _filterValue; }
    public boolean isActive ()                                                                       { return isActive; }
    public void setActive (boolean _isActive)                                                        { isActive = _isActive; }
    
    
  }
