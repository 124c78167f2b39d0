/*
 * Callback the multi-criteria view calls after its search button saves criteria values.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchMultiCriteria;

public interface SwingUniSearchMultiCriteriaListener
  {

    public void multiCriteriaDidSearch ();

  }
