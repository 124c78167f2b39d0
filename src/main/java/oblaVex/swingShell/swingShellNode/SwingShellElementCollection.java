/*
 * Loads the ordered, enabled shell elements under one parent node id from the configuration
 * database. Callers can then find an element by code, alias or item id and change its icon, label,
 * enabled state, color, flashing, visibility or notification. Each setter resolves the element
 * through getShellElementWithCode or getShellElementWithCodeAlias and does nothing when there is
 * no match. The list stays null until the first row is loaded, so the getters guard for null.
 */
package oblaVex.swingShell.swingShellNode;

import android.util.Log;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.ArrayList;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingMutableBoolean;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingShell.swingShellElement.SwingShellElement;
import oblaVex.swingUtils.SwingConvert;

public class SwingShellElementCollection {

  private SwingAppliData appliData;
  /**
   * Null until loadElements adds an element, so getShellElements can return null.
   */
  private ArrayList<SwingShellElement> shellElements;

  public SwingShellElementCollection(SwingAppliData pAppliData) {
    this(pAppliData, null);
  }

  public SwingShellElementCollection(SwingAppliData pAppliData, String pFormnoeud_ID) {
    this.appliData = pAppliData;

    // A null or empty id skips loading and leaves an empty collection.
    if ((pFormnoeud_ID != null) && (pFormnoeud_ID.length() > 0)) {
      this.loadElements(pFormnoeud_ID);
    }
  }

  public void loadElements(String pFormnoeud_ID) {
    this.loadElements(pFormnoeud_ID, null);
  }

  public void loadElements(String pFormnoeud_ID, SwingMutableBoolean pHasNotification) {
    // Reset first so the flag reflects only this load.
    if (pHasNotification != null) {
      pHasNotification.setValue(false);
    }

    String query;
    // The two schemas name the same data differently. The older query aliases formelement_ID to
    // confitem_ID so the loop below reads one column name for both.
    if (SwingMobileApplication.swingV4) {
      query = "SELECT confitem_ID FROM " + this.appliData.getDatabase().getConfigSchemaName() + "sw_data_confItem WHERE confNode_ID_parent = ? AND enabled = 1 ORDER BY orderNumber ASC";
    } else {
      query = "SELECT formelement_ID AS confitem_ID FROM sw_data_formelement WHERE formnoeud_ID_Parent = ? AND actif = 1 ORDER BY noOrdre ASC";
    }

    SwingDatabaseQuery swingDatabaseQuery = this.appliData.getDatabase().databaseQueryFactoryWithQuery(query, pFormnoeud_ID);
    SwingDataTable swingDataTable = swingDatabaseQuery.executeAdapterQuery();

    if (swingDataTable != null) {
      try {
        if (swingDataTable.rows.size() > 0) {
          for(SwingDataRow rowItem : swingDataTable.rows) {

            String confItem_ID = rowItem.fieldValueAsStringByName("confitem_ID");
            SwingShellElement createdShellElement = new SwingShellElement(confItem_ID, this.appliData);

            // One alarm element is enough to set the flag to true, and nothing here sets it back
            // to false.
            if (createdShellElement.isAlarm() && pHasNotification != null) {
              pHasNotification.setValue(true);
            }

            // Add shell element to shell node
            if (this.shellElements == null) {
              this.shellElements = new ArrayList<SwingShellElement>();
            }
            // Elements are appended to any already held, in the query's order. Nothing here clears
            // the list first, so a second load adds to it.
            this.shellElements.add(createdShellElement);
          }
        }
      } catch (Exception e) {
        // Any exception stops the loop, and elements added before it stay in the list.
        Log.e("SwingMobile", "[SwingShellElementCollection]{loadElements} Exception, invalid column index",e);
      }

    }

    // Closed even when the table is null or a row failed.
    swingDatabaseQuery.closeQuery();
  }

  public SwingShellElement getShellElementWithCode(String pCode) {
    if (this.shellElements != null) {
      for(SwingShellElement shellElement : this.shellElements) {
        // Returns the first match in load order, so a later element with the same code is not
        // reachable here.
        if (shellElement.getElementCode().equals(pCode)) {
          return shellElement;
        }
      }
    }

    return null;
  }

  public SwingShellElement getShellElementWithCodeAlias(String pCodeAlias) {
    if (this.shellElements != null) {
      for(SwingShellElement shellElement : this.shellElements) {
        // The argument is the receiver, so an element with a null alias simply does not match.
        if (pCodeAlias.equals(shellElement.getElementCodeAlias())) {
          return shellElement;
        }
      }
    }

    return null;
  }

  public SwingShellElement getShellElementWithFormelement_ID(String pFormelement_ID) {
    if (this.shellElements != null) {
      for(SwingShellElement shellElement : this.shellElements) {
        if (shellElement.getFormelement_ID().equals(pFormelement_ID)) {
          return shellElement;
        }
      }
    }

    return null;
  }

  public int getCount() {
    // Zero both before any load and after clear.
    return (this.shellElements != null ? this.shellElements.size() : 0);
  }

  public void setElementImageWithCode(String pCode, String pImage) {
    final SwingShellElement shellElement = this.getShellElementWithCode(pCode);

    if (shellElement != null) {
      // The image name is resolved through the UI theme before it is set.
      shellElement.setIcon(this.appliData.getUITheme().themeIcon(pImage));
    }
  }

  public void setElementImageWithAlias(String pAlias, String pImage) {
    final SwingShellElement shellElement = this.getShellElementWithCodeAlias(pAlias);

    if (shellElement != null) {
      shellElement.setIcon(this.appliData.getUITheme().themeIcon(pImage));
    }
  }

  public void setElementTextWithCode(String pCode, String pText) {
    final SwingShellElement shellElement = this.getShellElementWithCode(pCode);

    if (shellElement != null) {
      // The label and key are set before translateElementLabel is called, so that call sees the
      // new text and a null key.
      shellElement.setElementLabel(pText);
      shellElement.setLanguageKey(null);
      shellElement.translateElementLabel();
    }
  }

  public void setElementTextWithAlias(String pAlias, String pText) {
    final SwingShellElement shellElement = this.getShellElementWithCodeAlias(pAlias);

    if (shellElement != null) {
      shellElement.setElementLabel(pText);
      shellElement.setLanguageKey(null);
      shellElement.translateElementLabel();
    }
  }

  public void setElementEnabledWithCode(String pCode, boolean pEnabled) {
    final SwingShellElement shellElement = this.getShellElementWithCode(pCode);

    if (shellElement != null) {
      shellElement.setUserEnabled(pEnabled);
    }
  }

  public void setElementEnabledWithAlias(String pAlias, boolean pEnabled) {
    final SwingShellElement shellElement = this.getShellElementWithCodeAlias(pAlias);

    if (shellElement != null) {
      shellElement.setUserEnabled(pEnabled);
    }
  }

  public void setElementColorWithCode(String pCode, String pColor) {
    final SwingShellElement shellElement = this.getShellElementWithCode(pCode);

    if (shellElement != null) {
      shellElement.setElementColor(SwingConvert.stringToUIColor(pColor));
    }
  }

  public void setElementColorWithAlias(String pAlias, String pColor) {
    final SwingShellElement shellElement = this.getShellElementWithCodeAlias(pAlias);

    if (shellElement != null) {
      try {
        // A NullPointerException during conversion falls back to the color converted from
        // "#000000". setElementColorWithCode has no such fallback.
        shellElement.setElementColor(SwingConvert.stringToUIColor(pColor));
      } catch (NullPointerException e) {
        shellElement.setElementColor(SwingConvert.stringToUIColor("#000000"));
      }
    }
  }

  public void setElementFlashingWithCode(String pCode, boolean pFlashing) {
    final SwingShellElement shellElement = this.getShellElementWithCode(pCode);

    if (shellElement != null) {
      shellElement.setFlashing(pFlashing);
    }
  }

  public void setElementFlashingWithAlias(String pAlias, boolean pFlashing) {
    final SwingShellElement shellElement = this.getShellElementWithCodeAlias(pAlias);

    if (shellElement != null) {
      shellElement.setFlashing(pFlashing);
    }
  }

  public void setElementVisibleWithCode(String pCode, boolean pVisible) {
    final SwingShellElement shellElement = this.getShellElementWithCode(pCode);

    if (shellElement != null) {
      shellElement.setUserVisible(pVisible);
    }
  }

  public void setElementVisibleWithAlias(String pAlias, boolean pVisible) {
    final SwingShellElement shellElement = this.getShellElementWithCodeAlias(pAlias);

    if (shellElement != null) {
      shellElement.setUserVisible(pVisible);
    }
  }

  public void setElementNotificationWithCode(String pCode, String pText) {
    final SwingShellElement shellElement = this.getShellElementWithCode(pCode);

    if (shellElement != null) {
      shellElement.setNotification(pText);
    }
  }

  public void setElementNotificationWithAlias(String pAlias, String pText) {
    final SwingShellElement shellElement = this.getShellElementWithCodeAlias(pAlias);

    if (shellElement != null) {
      shellElement.setNotification(pText);
    }
  }

  public ArrayList<SwingShellElement> getShellElements() {
    // Returns the live list, not a copy, or null if nothing was loaded.
    return this.shellElements;
  }

  public void clear() {
    // Empties the list but keeps it allocated, so getShellElements afterwards returns an empty
    // list rather than null.
    if (this.shellElements != null) {
      this.shellElements.clear();
    }
  }

}
