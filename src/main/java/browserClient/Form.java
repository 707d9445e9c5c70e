/*
 * Form holds a task's form-level properties and controls, read from XML by fillData, and drives
 * display refreshes and cursor movement in either screen mode (one record) or line mode (a table
 * of tableSize rows, entered once setTableSize is called). In line mode a table row maps to data
 * view record topRecIdx + row; refreshTable walks every visible row, making it the current record
 * so it can be drawn, then returns to the saved row. init must run after fillData: it starts
 * subform tasks and links controls into a doubly linked tabbing order
 * (ctrlOrderHead/ctrlOrderTail). moveInRow, moveInView and moveToFirstCtrl walk that chain and
 * park the cursor with invoke(). The flags inRefreshDisp, inRestore, tableRefreshed, formRefreshed
 * and suffixDone are shared state that coordinates these paths.
 */
package browserClient;

import java.util.Vector;

/**
 * A class representing a Form.
 */
public class Form implements	ConstInterface,
	InternalInterface,
	PropInterface,
	ErrorMsgInterface
{
	/**
	 * Looks up a form-level property by id, or returns null when there is no property table.
	 */
	protected Property getProp(int propId)
	{
		if ( propTab != null )
			return propTab.getPropById(propId);
		return null;
	}
	
	protected void setStyle2D()
	{
		// Applies setStyle(true, true) to every control in the control table.
		for ( int i = 0; i<ctrlTab.getSize(); i++)
		{
			ctrlTab.getCtrl(i).setStyle(true, true);
		}
	}
	
	/**
		* While changing value of 'visible' property of a TABLE, the row's display
		* are affected. This function creates a loop to change the GUIs to fit
		* the new property value.
		*
		* @param	visibleVal
		* 			New Visible value of Table
		* @param	table
		* 			Table changing the Visible value of
		*/
	protected void changeTableVisibility(boolean	visibleVal,
																			Control		table)
	{
		// The loop below moves the current row across the table, so the row the user was on is
		// saved here and restored afterwards.
		int savedRow = getCurrRow();
		try 
		{
			// Runs over rows 0..lastValidRow. While no row holds a record, lastValidRow is
			// Integer.MIN_VALUE and the body never runs.
			for ( int i = 0; i <= lastValidRow; ++i )
			{
				// Maps row i to record topRecIdx + i without a suffix check, so that displayRow
				// and the per-row previous values refer to that row.
				setCurrRow(i, false, true);
				displayRow(visibleVal);
				// When the table becomes visible, a control of this table whose visible property
				// had a previous value of false for row i is redrawn as visible. The saved row is
				// skipped here; the refresh at the end redraws it.
				if ( visibleVal && i != savedRow )
					for ( int ctrlNum=0; ctrlNum < ctrlTab.getSize(); ctrlNum++ )
					{
						Control ctrl = ctrlTab.getCtrl(ctrlNum);
						if ( ctrl.getParentTable() != table )
							continue;
						Property visible = ctrl.getProp(PROP_TYPE_VISIBLE);//VISIBLE
						if ( visible != null )
						{
							String prevValStr = visible.getPrevValue(i);
							if ( prevValStr!= null )
							{
								boolean prevVal = DisplayConvertor.toBoolean(prevValStr);
								if ( !prevVal )
									visible.refreshDisplay(true);
							}
						}
					}
			}
		} catch (RecordOutOfDataViewException e) {}
		// An out-of-view row ends the loop quietly. The saved row is then restored and the current
		// record refreshed.
		restoreOldCurrRow(savedRow);
		refreshDisplay(TASK_REFRESH_CURR_REC);
	}
	protected Task getTask()
	{
		return task;
	}
	
	protected void setSuffixDone()
	{
	    // moveInView clears this flag before a scroll, and on failure raises MG_ACT_REC_SUFFIX
	    // only if the flag is still false, so the suffix does not run twice.
	    suffixDone = true;
	}
	
	protected boolean formRefreshed()
	{
	    return formRefreshed;
	}
	
	/** 
	* moveInView navigates inside the Form.
	* 
	* @param type T = to the top or the bottom of the view, P = by page,
	* R = by row/record.
	* 
	* @param id N = next, P = previous, B = begin (top), E = end.
	*/
	protected void moveInView(char type, char id)
	{
	      // Public entry point, which always asks moveInView to re-park the cursor after the move.
	      moveInView(type, id, true);
	}
	
	protected boolean inRestore()
	{
	    // True only while restoreOldCurrRow is inside its setCurrRow call.
	    return inRestore;
	}
	
	protected void setFormRefreshed()
	{
	    // Until this flag is set, displayRow returns without drawing anything.
	    formRefreshed = true;
	}
	
	protected void removeRefsToCtrls()
	{
	    for ( int i=0; i<ctrlTab.getSize(); i++ )
	    {
	        ctrlTab.getCtrl(i).removeRefFromField();
	    }
	}
	
	protected Control getPrevParkableCtrl(Control ctrl)
	{
		do{
			// The walk follows prev links, so the starting control is never returned, and null
			// means no parkable control before it. After combineTabbingOrder the walk can reach
			// controls of a parent or subform.
			ctrl = ctrl.getPrevCtrl();
		} while( ctrl != null && !ctrl.isParkable() );
		
		return ctrl;
	}
	
	/**
	* Builds the tabbing order from the controls of the fields and inserts
	* the parkable subform controls according to their position in the control table.
	*/
	private void buildTabbingOrder()
	{
		// The first pass links the controls of fieldsTab, in field order, into the chain. Fields
		// without a control are skipped.
		int size = fieldsTab.getSize();
		ctrlOrderHead = null;
		ctrlOrderTail = null;
		for ( int i = 0; i < size; i++ )
		{
			Control ctrl = fieldsTab.getField(i).getCtrl();
			if ( ctrl == null )
				continue;
			if ( ctrlOrderHead == null )
			{
				ctrlOrderTail = ctrl;
				ctrlOrderHead = ctrl;
			}
			else
			{
				ctrl.setPrevCtrl(ctrlOrderTail);
				ctrlOrderTail.setNextCtrl(ctrl);
				ctrlOrderTail = ctrl;
			}
		}
		// The second pass inserts subforms whose TAB_IN property is true, placed after the nearest
		// earlier ctrlTab entry that is already in the chain. Example: ctrlTab [A(field),
		// S(subform), B(field)] with chain A<->B gives A<->S<->B.
		for ( int i = 0; i < ctrlTab.getSize(); i++ )
		{
			Control ctrl = ctrlTab.getCtrl(i);
			if ( !ctrl.isSubform() || !ctrl.checkProp(PROP_TYPE_TAB_IN, true) )
				continue;
			if ( ctrlOrderHead == null )
			{
				ctrlOrderTail = ctrl;
				ctrlOrderHead = ctrl;
				continue;
			}
			// closest previous control that is already part of the tabbing order
			Control prev = null;
			// Scans backwards for a control that has a field, or for a tabbable subform inserted
			// in an earlier iteration.
			for ( int j = i - 1; j >= 0; j-- )
			{
				Control candidate = ctrlTab.getCtrl(j);
				if ( candidate.getField() != null
				  || candidate.isSubform() && candidate.checkProp(PROP_TYPE_TAB_IN, true) )
				{
					prev = candidate;
					break;
				}
			}
			ctrl.setPrevCtrl(prev);
			// With no earlier candidate, the subform becomes the new head.
			if ( prev == null )
			{
				ctrlOrderHead.setPrevCtrl(ctrl);
				ctrl.setNextCtrl(ctrlOrderHead);
				ctrlOrderHead = ctrl;
			}
			else
			{
				Control next = prev.getNextCtrl();
				ctrl.setNextCtrl(next);
				prev.setNextCtrl(ctrl);
				// Inserted after the old tail, the subform becomes the tail. Otherwise the back
				// link of its successor is repointed.
				if ( next == null )
					ctrlOrderTail = ctrl;
				else
					next.setPrevCtrl(ctrl);
			}
		}
	}
	
	protected void refreshDisplay(char type)
	{
		// Nothing is drawn while the task aborts, or while an existing (not new) current record is
		// being computed.
		if ( task.isAborting() )
			return;
		Record currRec = dv.getCurrRec();
		if ( currRec.inCompute() && !currRec.isNewRec() ) 
			return;
		
		// The check and set happen under the lock, so a refresh triggered while one is running
		// returns at once. The flag is cleared in finally.
		synchronized ( this )
 		{
			if ( inRefreshDisp ) 
				return;
			inRefreshDisp = true;
		}
		
		// The value returned by beforeGUICommands is handed back to afterGUICommands in finally,
		// so the GUI batch is closed even if drawing throws.
		int enableVal = guiManager.beforeGUICommands( task );
		try
		{ 
			// FORM redraws the table (in line mode) and then the controls and properties. TABLE
			// only redraws the table. CURR_REC only redraws controls and properties.
			if (( type == TASK_REFRESH_FORM || type == TASK_REFRESH_TABLE) && isLineMode() )
			{
				refreshTable();
				displayRow(true);
			}
			if ( type == TASK_REFRESH_FORM || type == TASK_REFRESH_CURR_REC )
			{
				refreshControls(false);
				refreshProps();
			}
		} finally {
			inRefreshDisp = false;
			guiManager.afterGUICommands(enableVal);
		}
		// formRefreshed turns true only after a current-record refresh in screen mode, or once the
		// table has been drawn. This later enables displayRow.
		if ( type == TASK_REFRESH_CURR_REC && (!isLineMode() || tableRefreshed) )
		  	formRefreshed = true;
	}
	
	protected boolean inRefreshDisplay()
	{
		return inRefreshDisp;
	}
	
	/**
		* This function sets the Current Row according to the 'row' parameter
		* @param 	row
		* 			number of row should become the Current one
		*/
	protected void setCurrRow(int row, boolean checkSuffix, boolean firstSet)
	throws RecordOutOfDataViewException
	{
		// These are programming errors, reported as Error rather than the checked exception. A
		// negative row is not rejected here.
		if ( isScreenMode() || row >= tableSize || dv==null )
		{
			throw new Error(new StringBuffer(
				"in Form.setCurrRow() no table or illegal row number: ").append(
				row).toString());
		}
		else
		{
			int topRec = dv.getTopRecIdx();
			// An unset (Integer.MIN_VALUE) or negative top index is reset to 0 before the mapping.
			if ( topRec < 0 )
			{
				topRec = 0;
				dv.setTopRecIdx(topRec);
			}
			try { 
		    	// The record index is top + row, e.g. top 10 and row 3 select record 13.
		    	dv.setCurrRecByIdx(topRec + row, checkSuffix, firstSet, true);
		    } finally {
		    	// The row is stored even when the record does not exist and the exception
		    	// propagates. Callers that catch it rely on restoreOldCurrRow to reset it.
		    	currTblRow = row;
		    }
		}
	}
	
	protected int getCurrRow()
	{
		return currTblRow;
	}
	
	/**
		* This function is intended for table mode. It refreshes the display
		* of the controls of the current row.
		*/
	private void refreshControls(boolean fromTableRefresh) 
	{
		// Integer.MIN_VALUE as the current index means there is no current record, so nothing is
		// drawn.
		if ( dv.getCurrRecIdx() == Integer.MIN_VALUE )
			return;
		
		int i;
		// Table controls are drawn first, before the controls they contain.
		for (i = 0; i < ctrlTab.getSize(); i++) 
		{
			Control ctrl = ctrlTab.getCtrl(i);
			if ( ctrl.getType() != CTRL_TYPE_TABLE )
				continue;
			ctrl.refreshDisplay();
		}
		
		for (i = 0; i < ctrlTab.getSize(); i++) 
		{
			Control ctrl = ctrlTab.getCtrl(i);
			if ( ctrl.getType() == CTRL_TYPE_TABLE ) //already done previously
				continue;
			// During a table refresh only repeatable (per-row) controls are drawn for each row.
			// Form-level controls are skipped.
			if ( !ctrl.isRepeatable() && fromTableRefresh )
				continue;
			ctrl.refreshDisplay();
		}
		

		// Row selection is applied only for a normal current-record refresh, not while
		// refreshTable draws each row.
		if ( fromTableRefresh ) return;
		if ( ctrlsOfDiffTabs == null )
			createCtrlsOfDiffTabsVec();
		
		// One representative control per table: the row is selected by HTML id when
		// ClientManager.useCOM is set, else by name, and only if the table has both highlighting
		// and visible set to true.
		for (i = 0; i < ctrlsOfDiffTabs.size(); i++ )
		{
			Control ctrl = (Control) ctrlsOfDiffTabs.elementAt(i);
			Control parentTbl = ctrl.getParentTable();
			if ( parentTbl.checkProp(PROP_TYPE_HIGHLIGHTING, true)  //colorAsRowBack
			  && parentTbl.checkProp(PROP_TYPE_VISIBLE, true) ) //visible
			{
				guiManager.selectRow(ClientManager.useCOM ? ctrl.getHtmlId() : ctrl.getName());
			}
		}
			
	}
	
	/**
		* This function is intended for table mode only. It displays the
		* current row of each table, according to the 'colorAsRow' status.
		*
		* @param	colorAsRow
		*					toggle switch, color the controls as a row if true
		*/
		
	private void displayRow(boolean colorAsRow) 
	{
		// The vector is built even if the method then returns because the form has not been
		// refreshed yet.
		if ( ctrlsOfDiffTabs == null )
			createCtrlsOfDiffTabsVec();
		if ( !formRefreshed() ) return;
		for ( int i = 0; i < ctrlsOfDiffTabs.size(); i++ )
		{
			Control ctrl = (Control) ctrlsOfDiffTabs.elementAt(i);
			guiManager.displayRow(ctrl, colorAsRow);
		}
	}
	
	/**
		* This function goes to the control that was in focus and moves
		* to another control in tabbing order according to the direction.
		* @see Control#getPrevCtrl()
		* @see Control#getNextCtrl()
		* @param	cond
		*				direction: B = first, E = last, N = next, P = previous
		*/
		
	protected boolean moveInRow( char cond)
	{
		// False is returned unless some control accepts the cursor through invoke().
		boolean retBoolean = false;
		Control ctrl = null;
		Control lastParked = task.getLastParkedCtrl();
		// The control suffix runs on the current control first. If a handler stops execution, the
		// cursor stays where it is.
		if ( lastParked != null )
		{
			eventsManager.handleInternalEvent(lastParked, MG_ACT_CTRL_SUFFIX);
			if ( eventsManager.stopExecution() )
				return retBoolean;
		}
		switch ( cond )
		{
			case MOVE_DIRECTION_BEGIN:
				// BEGIN parks on the first control from the head that accepts. END walks back from
				// the tail.
				retBoolean = moveToFirstParkableCtrl(ctrlOrderHead);
				break;
			case MOVE_DIRECTION_END:
				ctrl = ctrlOrderTail;
				while(ctrl != null)
				{
					retBoolean = ctrl.invoke();
					if ( retBoolean )
						break;
					ctrl = ctrl.getPrevCtrl();
				}
				break;
			case MOVE_DIRECTION_NEXT:
				ctrl = lastParked;
				if ( ctrl != null )
				{
				    // The cycle-record property decides what happens when NEXT runs past the end
				    // of the chain.
				    boolean subform = task.checkProp(PROP_TYPE_CYCLE_RECORD_MAIN, true);//ScrollToTableOrSubform
					ctrl = ctrl.getNextCtrl();
					// The loop ends when it comes back round to lastParked, so it stops after one
					// full cycle of refused controls.
					while ( ctrl != lastParked )
					{
					  if ( ctrl == null )
					  {
					      // Without cycling, the task-level control suffix runs, the view moves
					      // down one row without re-parking (false), and the cursor parks on the
					      // first control.
					      if ( !subform )
					      {
					          eventsManager.handleInternalEvent(task, MG_ACT_CTRL_SUFFIX);
					          if ( !eventsManager.stopExecution() )
					          {
					              moveInView(MOVE_UNIT_ROW, MOVE_DIRECTION_NEXT, false);
					              if ( eventsManager.stopExecution() )
					                  return retBoolean;
					              retBoolean = moveInRow(MOVE_DIRECTION_BEGIN);
					              if ( eventsManager.stopExecution() )
					                  return retBoolean;
					          }
					          break;
					      }
					      else
					      {
					          // go back to the first control in tabbing order
					          ctrl = lastParked;
							  // With cycling, the loop wraps to the start of the chain by walking
							  // prev links from lastParked, and marks the task as spinning
							  // records.
							  while ( ctrl.getPrevCtrl() != null )
								  ctrl = ctrl.getPrevCtrl();
					          ctrl.getTask().setRecordSpinning(true);
					      }
					  }
					  retBoolean = ctrl.invoke();
					  if ( retBoolean )
					  	break;
					  if ( ctrl != lastParked )
					  	ctrl = ctrl.getNextCtrl();
					}
				}
				break;
			// PREV does not wrap; it stops at the head.
			case MOVE_DIRECTION_PREV:
				ctrl = lastParked;
				if ( ctrl != null )
					ctrl = ctrl.getPrevCtrl();
				while( ctrl != null )
				{
					retBoolean = ctrl.invoke();
					if ( retBoolean )
						break;
					ctrl = ctrl.getPrevCtrl();
				}
				break;
			default:
				// An unknown direction is logged and returns false, without trying to re-park on
				// lastParked.
				clientManager.writeErrorToLog(new StringBuffer(
					"in Form.moveInRow() illigal move direction: ").append(
					cond).toString());
				return retBoolean;
		}
		// If no control accepted, the cursor tries to go back to the control it came from.
		if ( retBoolean == false && lastParked != null )
			retBoolean = lastParked.invoke();
		return retBoolean;
	}
	
	private boolean initInnerObjects(String currTag)
	{
		// Returns true to make fillData read another tag. A null tag, the closing form tag or any
		// unknown tag ends the loop.
		if ( currTag==null )
			return false;

		if ( currTag.equals("form"))
			fillName();
		else if( currTag.equals("prop") )
			propTab.fillData(this, 'F', task);
		else if( currTag.equals("control") )
			ctrlTab.fillData(task);
		else if( currTag.equals(new StringBuffer().append('/').append("form").toString() ) )
		{
			// Moves the parser past the closing tag before the loop stops.
			xmlParser.setCurrIndex2EndOfTag(); 
			return false;
		}
		else
			return false;
		return true;
	}
	
	protected Control getControlFromTable(Control table)
	{
	    return ctrlTab.getControlFromTable(table);
	}
	
	protected Control getCtrl(int id)
	{
		return ctrlTab.getCtrl(id);
	}
	
	protected Control getNextParkableCtrl(Control ctrl)
	{
		do{
			// The mirror of getPrevParkableCtrl: it starts from the successor and returns null
			// past the tail.
			ctrl = ctrl.getNextCtrl();
		} while( ctrl != null && !ctrl.isParkable() );
		
		return ctrl;
	}
	
	protected Control getCtrl(String ctrlIndic)
	{
		return ctrlTab.getCtrl(ctrlIndic);
	}
	
	/**
	* This function is intended for removing current record from data view.<br/>
	* It forces refreshing the display after removing
	*
	* @see	DataView#removeCurrRec()
	*/
	protected void delCurrRec() 
	{
		// Records whether the deleted record sat on the top table row, so that the top can follow
		// the new current record.
		boolean first = isLineMode() && 
			dv.getTopRecIdx() == dv.getCurrRecIdx();
		dv.removeCurrRec();
		// If the view is empty and the task is not stopping, a new line is created when creation
		// is allowed (switching to create mode first). Otherwise the task exits.
		if ( dv.isEmpty() && !task.isTryingToStop() )
		{
			if ( task.checkProp(PROP_TYPE_ALLOW_CREATE, true))
			{
				if ( task.getMode() != TASK_MODE_CREATE )
					task.setProp(PROP_TYPE_TASK_MODE, TASK_MODE_CREATE);
				eventsManager.handleInternalEvent(task, MG_ACT_CREATE_LINE);
			}
			else
				eventsManager.handleInternalEvent(task, MG_ACT_EXIT);
			
		}
		// The handlers above may have added a record; if the view is still empty there is nothing
		// to redraw.
		if ( dv.isEmpty() )
			return;
			
		if ( first )
			dv.setTopRecIdx(dv.getCurrRecIdx());
		if ( isLineMode() )
			refreshDisplay(TASK_REFRESH_TABLE);
		else
		{
			try 
			{
				// In screen mode the current index is set again with a suffix check, so the record
				// now at that index is loaded before the refresh.
				dv.setCurrRecByIdx(dv.getCurrRecIdx(), true, true, true);
			} catch (RecordOutOfDataViewException e){}
			refreshDisplay(TASK_REFRESH_CURR_REC);
		}
	}
	
	/**
	* The class Constructor.<br/>
	* It creates PropTable and ControlTable needed for the Form.
	*
	* @param	cm the clientManager that created the current Form object.
	*/
	protected Form(ClientManager cm)
	{
		// Collaborators are taken from the client manager once and kept in final fields.
		clientManager = cm;
		eventsManager = clientManager.getEventsManager();
		guiManager = clientManager.getGUIManager();
		xmlParser = clientManager.getXMLParser();
		propTab = new PropTable(clientManager);
		ctrlTab = new ControlTable(clientManager);
	}
	
	protected boolean isScreenMode()
	{
		if ( isLineMode() )
			return false;
		return true;
	}
	
	private void refreshTable() 
	{
		clientManager.writeDevToLog("Start form.refreshTable()");
		int savedCurrRow = getCurrRow();
		int currRecIdx = dv.getCurrRecIdx();
		
		// The first table refresh positions the view. If current index idx lies beyond the table,
		// it is centred: top = idx - size/2 + 1. For example size 10 and idx 14 give top 10 and
		// row 4. Otherwise top is 0 and row equals idx.
		if ( !tableRefreshed && currRecIdx >=0 )
		{
			savedCurrRow = dv.getCurrRecIdx();
			if ( savedCurrRow+1 > getTableSize() )
				dv.setTopRecIdx(savedCurrRow - getTableSize()/2+1);
			else
				dv.setTopRecIdx(0);
			savedCurrRow -= dv.getTopRecIdx();
		}
		else
		{
			// Later refreshes keep the saved row (0 if it was never set), and anchor an unset top
			// at the current record.
			if ( savedCurrRow == Integer.MIN_VALUE )
				savedCurrRow = 0;
			if ( dv.getTopRecIdx() == Integer.MIN_VALUE )
				dv.setTopRecIdx(currRecIdx);
		}
		tableRefreshed = true;
		// lastValidRow ends as the highest row whose record exists, or stays Integer.MIN_VALUE if
		// none does.
		lastValidRow = Integer.MIN_VALUE;
		for ( int i = 0; i < tableSize; i++ ) 
		{
			try 
			{
				setCurrRow(i, false, true);
				displayRow(true);
				lastValidRow = i;
			} catch (RecordOutOfDataViewException e) {
			    // Rows with no record are drawn without row coloring.
			    displayRow(false);
			}
			// Repeatable controls are drawn for every filled row except the saved one, which
			// refreshDisplay draws afterwards as the current record.
			if ( i != savedCurrRow && i == lastValidRow )
				refreshControls(true);
		}
		// If the saved row still has a record, the table returns to it. Otherwise that row is
		// uncolored and the last filled row becomes current.
		if ( savedCurrRow <= lastValidRow )
			restoreOldCurrRow(savedCurrRow);
		else
		{
			currTblRow = savedCurrRow;
			displayRow(false);
			restoreOldCurrRow(lastValidRow);
		}
		clientManager.writeDevToLog("End form.refreshTable()");
	}
	
	protected void moveInField( char dir ) 
	{
		Control lastParked = task.getLastParkedCtrl();
		// If the GUI cannot move inside the field, a non-reversible exit is raised on the first
		// task of the control's MGData.
		if ( (lastParked!=null) && !guiManager.moveInField(lastParked, dir) )
			eventsManager.handleNonReversibleEvent(lastParked.getTask().
				getMGData().getFirstTask(), MG_ACT_EXIT);
	}
	
	protected void setTableSize(int size)
	{
		// The size can be set only once; a second call is logged and ignored. Setting it switches
		// the form to line mode.
		if ( tableSize != Integer.MIN_VALUE )
		{
			clientManager.writeErrorToLog(new StringBuffer(
				"in Form.setTableSize() an attempt to redefine the size of the table: ")
				.append(size).toString());
			
		}
		else
			tableSize = size;
	}
	
	protected int getTableSize()
	{
		return tableSize;
	}
	
	protected void createCtrlsOfDiffTabsVec()
	{
		// Keeps the first repeatable control of each distinct parent table, in ctrlTab order. The
		// result is cached and not rebuilt.
		ctrlsOfDiffTabs = new Vector(); 
		Vector parents = new Vector();
		for ( int i=0; i < ctrlTab.getSize(); i++)
		{
			Control ctrl = ctrlTab.getCtrl(i);
			if ( !ctrl.isRepeatable() ) continue;
			Control parent = ctrl.getParentTable();
			if ( parent != null && !parents.contains(parent))
			{
				parents.addElement(parent);
				ctrlsOfDiffTabs.addElement(ctrl);
			}
		}
	}
	
	/**
		* This function makes changes according to command Cancel.<br/>
		* It may be called when we either in line or screen mode
		*/
	protected void cancelEdit() 
	{
		char mode = task.getMode();
		int newStatus = 0;
		int neededRow = 0;
		// The mode after cancelling stays create only when the view held just the one record being
		// created. Otherwise it becomes modify.
		if ( dv.getSize() == 1 && mode ==  TASK_MODE_CREATE )
			newStatus = TASK_MODE_CREATE;
		else
			newStatus = TASK_MODE_MODIFY;
		dv.cancelEdit();
		if ( dv.isEmpty() && !task.isTryingToStop() )
			eventsManager.handleInternalEvent(task, MG_ACT_CREATE_LINE);
		if ( dv.isEmpty() )
			return;
		// Only a cancelled create needs repositioning, because the new record is removed.
		if ( mode == TASK_MODE_CREATE)
		{
			if ( isLineMode() )
			{
				try {
					// Aims at the row above the cancelled one. If that leaves the table, e.g. row
					// 0 gives -1, the top is pulled back to the current record when needed and row
					// 0 is used.
					neededRow = getCurrRow() - 1;
					if ( neededRow < 0 || neededRow >= tableSize )
					{
						int top = dv.getTopRecIdx();
						int curr = dv.getCurrRecIdx();
						if ( top > curr )
							dv.setTopRecIdx(curr);
						neededRow = 0;
					}
					setCurrRow(neededRow, false, true);
				} catch (RecordOutOfDataViewException e)
				{
					// A miss on row 0 is expected and not logged.
					if ( neededRow!=0 )
					{
						clientManager.writeErrorToLog(new StringBuffer(
							"in Form.cancelEdit() ").append(e.getMessage()).toString());
					}
				}
			}
			else
			{
				try 
				{
					dv.setCurrRecByIdx(dv.getCurrRecIdx(), false, true, true);
				}
				catch ( RecordOutOfDataViewException e )
				{
					clientManager.writeErrorToLog(
						"in Form.cancelEdit() error in Screen mode for Current Record");
				}
			}
			task.setProp(PROP_TYPE_TASK_MODE, (char)newStatus);
			refreshDisplay(TASK_REFRESH_FORM);	
		}
		// Runs for every mode, after the form refresh when the mode was create.
		refreshDisplay(TASK_REFRESH_CURR_REC);
		
	}
	
	private boolean isLineMode()
	{
		// Line mode holds exactly when setTableSize has stored a size.
		if ( tableSize > Integer.MIN_VALUE )
			return true;
		return false;	
	}

    protected String getHelpUrl()
    {
        // Returns the value of the help property, or null when the table or the property is
        // missing.
        if ( propTab == null )
            return null;
        Property helpUrlProp = propTab.getPropById(PROP_TYPE_HELP_SCR);
        if ( helpUrlProp == null )
            return null;
        return helpUrlProp.getValue(); 
    }
    
	protected Control getFirstParkableCtrl()
	{
		// Unlike getNextParkableCtrl, this also tests the head itself.
		Control ctrl = ctrlOrderHead;
		while ( ctrl != null && !ctrl.isParkable() )
		{
			ctrl = ctrl.getNextCtrl();
		}
		return ctrl;
	}
	
	protected void refreshOnExpressions()
	{
		for ( int i=0; i<ctrlTab.getSize(); i++ )
		{
			Control ctrl = ctrlTab.getCtrl(i);
			ctrl.refreshOnExpression();
		}
	}
	
	protected void moveToFirstCtrl( boolean toDoubleReport )
	{
		Control tmpCtrl = ctrlOrderHead;
		if ( toDoubleReport )
		{
			while ( tmpCtrl.getType() == CTRL_TYPE_SUBFORM )
				tmpCtrl = tmpCtrl.getNextCtrl();
			while ( tmpCtrl.getPrevCtrl() != null )
				tmpCtrl = tmpCtrl.getPrevCtrl();
		}
		// Failing to park anywhere is fatal and reported with the runtime cannot-park message.
		if ( !moveToFirstParkableCtrl(tmpCtrl) )
			throw new Error(clientManager.getMessageString(RT_STR_CRSR_CANT_PARK));
		
	}
	
	protected void fillData(Task aTask)
	{
		// The task is bound only on the first call with a non-null task, and the data view and
		// fields table are taken from it once. After that, tags are consumed until
		// initInnerObjects returns false.
		if ( task==null && aTask!=null)
			task = aTask;
		if ( dv == null )
		{
			dv = task.getDataView();
			fieldsTab = dv.getFieldsTab();
		}
		
		while ( initInnerObjects(xmlParser.getNextTag()) ) {}
		
	}
	
	protected void combineTabbingOrder(Control ctrl)
	{
		// In a subform task, this form's whole chain takes the place of the subform control
		// between its neighbours. For example A<->S<->B with the chain x<->y becomes
		// A<->x<->y<->B. S keeps its own links.
		if ( task.isSubForm() )
		{
			Control prevCtrl = ctrl.getPrevCtrl();
			Control nextCtrl = ctrl.getNextCtrl();
			ctrlOrderHead.setPrevCtrl(prevCtrl);
			ctrlOrderTail.setNextCtrl(nextCtrl);
			if ( prevCtrl != null )
				prevCtrl.setNextCtrl( ctrlOrderHead );
			if ( nextCtrl != null )
				nextCtrl.setPrevCtrl( ctrlOrderTail );
		}
		// Recurses into each nested subform. The parameter ctrl is reused as the loop variable.
		for ( int i=0; i<ctrlTab.getSize(); i++)
		{
			ctrl = ctrlTab.getCtrl(i);
			if ( ctrl.isSubform() )
			{
				Task subformTask = ctrl.getSubformTask();
				subformTask.getForm().combineTabbingOrder(ctrl);
			}
		}
	}
	
	protected void ditto()
	{
	    Field currField = task.getCurrField();
	    if ( currField == null )
	        return;
	    // dittoData[0] equal to "1" becomes the boolean flag and dittoData[1] is the value. Null
	    // means there is nothing to copy.
	    String[] dittoData = dv.getDitto(currField);
	    if ( dittoData != null )
	    {
	        currField.setValueAndStartRcmp(dittoData[1], dittoData[0].equals("1"), true, true);
	        currField.updateDisplay();
	    }
	}
	/**
		* Restores an old current row. Unlike setCurrRow, a row that is
		* out of the data view is ignored.
		*/
	protected void restoreOldCurrRow(int row)
	{		
		try
		{
			// setCurrRow stores the row even when it throws, so currTblRow ends as row whether or
			// not a record exists there.
			inRestore = true;
			setCurrRow(row, false, true);
		} catch (RecordOutOfDataViewException e) {
		}
		finally
		{
			inRestore = false;
		}
	}
	
	protected void addRec(boolean after)
	{
		// Only a non-negative result from addRecord continues, and only line mode repositions the
		// table.
		if ( dv.addRecord(after, false) > -1 )
		{
			if ( isLineMode() )
			{
				// For a first record or an unset top, the table starts at top 0, row 0.
				if ( currTblRow < 0 || dv.getTopRecIdx() == Integer.MIN_VALUE )
				{
					dv.setTopRecIdx(0);
					currTblRow = 0;
				}
				else if ( currTblRow == tableSize -1 )
				{
					dv.setTopRecIdx(dv.getTopRecIdx()+1);
				}
				else
					currTblRow++;
				try 
				{
					// Create mode is set before moving, and the row is set with firstSet false.
					task.setProp(PROP_TYPE_TASK_MODE, TASK_MODE_CREATE);
					setCurrRow(currTblRow, false, false);
				} catch (RecordOutOfDataViewException e) 
				{
				    clientManager.writeErrorToLog(new StringBuffer("in Form.addRec() ").append(e.getMessage()).toString());
				}
				refreshDisplay(TASK_REFRESH_TABLE);
			}
		}
	}
	
	protected int getLastValidRow()
	{
		return lastValidRow;
	}
	
	protected void init()
	{
		// Subform tasks are started inside one GUI batch before the tabbing order is built,
		// because buildTabbingOrder needs fieldsTab from fillData.
		int enableVal = guiManager.beforeGUICommands( task );
		try
		{
			for ( int i = 0; i < ctrlTab.getSize(); i++ )
				ctrlTab.getCtrl(i).initSubformTask();
		} finally {
			guiManager.afterGUICommands(enableVal);
		}	
		buildTabbingOrder();
	}
	
	private boolean moveToFirstParkableCtrl(Control tmpCtrl)
	{
		boolean retBoolean = false;
		while(tmpCtrl != null)
		{
			// Starts with the given control itself and follows next links until one accepts.
			retBoolean = tmpCtrl.invoke();
			if ( retBoolean )
				break;
			tmpCtrl = tmpCtrl.getNextCtrl();
		}
		return retBoolean;
	}
	
	private void moveInView(char type, char id, boolean moveRowAfter )
	{
		int oldRecId = Integer.MIN_VALUE;
		int step = 0; //in row mode
		Record rec = dv.getCurrRec();
		char savedMode = TASK_MODE_NONE;
		int savedCurrRow = getCurrRow();
		// TABLE jumps to the last or first record. In line mode the end lands on the bottom row:
		// size 10 and last index 25 give top 16 and row 9. With only 4 records the top would be
		// -6, so it becomes 0 and the row is 3.
		if ( type == MOVE_UNIT_TABLE )
		{
			try
			{
				if ( id != MOVE_DIRECTION_BEGIN )
				{
					dv.setCurrRecByIdx(Integer.MAX_VALUE, true, false,true);
					if ( isLineMode() )
					{
						dv.setTopRecIdx(dv.getCurrRecIdx() - tableSize + 1);
						if ( dv.getTopRecIdx() >= 0 )
							setCurrRow(tableSize-1, false, false);
						else
						{
							dv.setTopRecIdx(0);
							setCurrRow(dv.getCurrRecIdx(), false, false);
						}
					}
				}
				else
				{
					dv.setCurrRecByIdx(Integer.MIN_VALUE, true, false,true);
					if ( isLineMode() )
					{
						dv.setTopRecIdx(0);
						setCurrRow(0, false, false);
					}
				}
				
				refreshDisplay(TASK_REFRESH_FORM);
			} catch (RecordOutOfDataViewException e) {
				// A failed jump beeps, then still falls through to the record prefix and
				// re-parking below.
				guiManager.beep();
			}
		}
		else
		{
			// In line mode, page BEGIN steps back by the current row, END steps to lastValidRow,
			// and NEXT/PREV step a whole page. Any other move steps one record.
			if ( type == MOVE_UNIT_PAGE && isLineMode() )
			{
				switch( id )
				{
					case MOVE_DIRECTION_BEGIN:
						step = savedCurrRow;
						break;
					case MOVE_DIRECTION_END:
						step = lastValidRow - savedCurrRow;
						break;
					case MOVE_DIRECTION_NEXT:
					case MOVE_DIRECTION_PREV:
					default:
						step = tableSize;
						break;
				}
			}
			else
				step = 1;
	
			// Backward moves negate the step, e.g. page BEGIN from row 3 gives -3, which lands on
			// row 0.
			if ( id == MOVE_DIRECTION_PREV || id == MOVE_DIRECTION_BEGIN)
				step = -step;
			
			// In screen mode the step moves the record index directly. Running past the end
			// creates a line, running before the start beeps, and both return without the prefix.
			if ( !isLineMode() )
			{
				try {
					dv.setCurrRecByIdx(dv.getCurrRecIdx()+ step, true, false, true); 
					refreshDisplay(TASK_REFRESH_FORM);
				}
				catch ( RecordOutOfDataViewException e )
				{
					if ( step > 0 )
						eventsManager.handleInternalEvent(task, MG_ACT_CREATE_LINE);
					else
						guiManager.beep();
					return;
				}
				catch ( Exception e )
				{
					guiManager.beep();
					return;
				}
			}
			else
			
			if( (type == MOVE_UNIT_PAGE && (id==MOVE_DIRECTION_NEXT||id==MOVE_DIRECTION_PREV))
				|| (type == MOVE_UNIT_ROW && (id==MOVE_DIRECTION_NEXT && getCurrRow() == tableSize-1 ||
				id == MOVE_DIRECTION_PREV && getCurrRow() == 0)) )
			{
				boolean toBreak = false;
				// At the first record, with the view holding the first record, a backward move
				// does nothing. The same holds for page NEXT on the last record when the view
				// holds the last one. Both return silently.
				if ( id == MOVE_DIRECTION_PREV && (type == MOVE_UNIT_ROW || type == MOVE_UNIT_PAGE ) && 
					getCurrRow() == 0 && dv.getCurrRecIdx() == 0 &&
					dv.includesFirst() )
					toBreak = true;
				else if ( id== MOVE_DIRECTION_NEXT && type==MOVE_UNIT_PAGE&& 
					getCurrRow()== getLastValidRow() &&
					dv.getCurrRecIdx() == dv.getSize()-1 && dv.includesLast() )
					toBreak = true;
				if ( toBreak )
					return;
					
				// Top and current move by the same step, so the row stays: top 0, row 9 and row
				// NEXT give top 1, record 10, still row 9.
				oldRecId = dv.getCurrRec().getId();
				dv.setTopRecIdx(dv.getTopRecIdx() + step);
				try 
				{
					// Cleared so that a suffix run during the move can be detected in the failure
					// path.
					suffixDone = false; 
					dv.setCurrRecByIdx(dv.getCurrRecIdx() + step, true, false,true);
					refreshDisplay(TASK_REFRESH_FORM);
				} catch (RecordOutOfDataViewException e) {
				  // When a handler stops execution, the top shift is undone and the saved row
				  // restored.
				  if ( eventsManager.stopExecution() )
				  {
				      dv.restoreTopRecIdx();
				      restoreOldCurrRow(savedCurrRow);
			          return;
			      }
				  // A page back near the start makes the top negative, so it is clamped to 0 and
				  // row 0 becomes current.
				  if ( dv.getTopRecIdx() < 0 )
				  {
				  	dv.setTopRecIdx(0);
				  	try {
						setCurrRow(0, true, false);
				  	} catch (Exception e2) 
				  	{
				  	  if ( eventsManager.stopExecution() )
				  	  {
				  	      dv.restoreTopRecIdx();
				  	      restoreOldCurrRow(savedCurrRow);
			          	  return;
			          }
				  	}
				  	refreshDisplay(TASK_REFRESH_FORM);
				  } 
				  else
				  {
				  	// A row scroll that fails, or a top with no record, is undone. Moving down off
				  	// the last row creates a new line.
				  	if ( type ==MOVE_UNIT_ROW || !dv.recExists(dv.getTopRecIdx()) )
				  	{
				  		dv.restoreTopRecIdx();
				  		restoreOldCurrRow(savedCurrRow);
				  		if ( type == MOVE_UNIT_ROW && id == MOVE_DIRECTION_NEXT )
				  		{
					  		eventsManager.handleInternalEvent(task, MG_ACT_CREATE_LINE);
				  		}
				  		return;
				  	}
				  	// If the record did not change and no suffix ran, the record suffix is raised
				  	// here, then the form is redrawn and the cursor moves to the last filled row.
				  	if ( dv.getCurrRec().getId() == oldRecId && !suffixDone )
				  	{
				  		eventsManager.handleInternalEvent(task, MG_ACT_REC_SUFFIX);
				  		if ( eventsManager.stopExecution() )
				  		{
							dv.restoreTopRecIdx();
							restoreOldCurrRow(savedCurrRow);
							return;
					    }
				  		try {
				  			refreshDisplay(TASK_REFRESH_FORM);
				  			setCurrRow(lastValidRow, false, true);
				  		} catch (Exception e2){}
				  	}
				  }
				  // Each failure path that gets here beeps and then continues to the record
				  // prefix.
				  guiManager.beep();
			    }
			}
			else
			{
				try
				{
					savedMode = task.getMode();
					oldRecId = dv.getCurrRec().getId();
					// Moving within the visible rows raises the suffix check through setCurrRow.
					setCurrRow(savedCurrRow+step, true, false);
					// If the record left behind no longer exists, the view returns to the saved
					// row unless moving up out of create mode, then redraws the form.
					if (!dv.recExistsById(oldRecId))
					{
						if ( step > 0 || savedMode != TASK_MODE_CREATE )
							setCurrRow(savedCurrRow, false, false);
						refreshDisplay(TASK_REFRESH_FORM);
					}
					else if ( eventsManager.stopExecution() )
			  			refreshDisplay(TASK_REFRESH_CURR_REC);
				}
				catch (RecordOutOfDataViewException e)
				{
					// The target row has no record. If the old record remains, the table returns
					// to it, and a record that was being created is again marked as a new insert
					// in create mode.
					if ( dv.recExistsById(oldRecId) )
					{
						restoreOldCurrRow(savedCurrRow);
						if (savedMode == TASK_MODE_CREATE)
						{
							task.setProp(PROP_TYPE_TASK_MODE, TASK_MODE_CREATE);
							rec.clearMode();
							rec.setMode(OP_INSERT);
							rec.setNewRec();
						}
						refreshDisplay(TASK_REFRESH_CURR_REC);
						guiManager.setSelect(task.getLastParkedCtrl());
					}
					else
					{
						// If the old record is gone while creating, the row above becomes current.
						if ( savedMode == TASK_MODE_CREATE && savedCurrRow > 0 )
							restoreOldCurrRow(savedCurrRow-1);
						refreshDisplay(TASK_REFRESH_FORM);
					}
					// Moving forward past the data creates a line unless execution was stopped.
					// Otherwise it beeps.
					if ( step > 0 && !eventsManager.stopExecution() )
						eventsManager.handleInternalEvent(task, MG_ACT_CREATE_LINE);
					else
						guiManager.beep();
					guiManager.setSelect(task.getLastParkedCtrl());
					return;
				} 
			}
			
		}
		// The record prefix runs after every move that reaches here.
		eventsManager.handleInternalEvent(task, MG_ACT_REC_PREFIX);
		// moveInRow passes false because it parks the cursor itself afterwards. Otherwise the last
		// parked control or the next in order must accept, or an Error is thrown.
		if ( moveRowAfter )
			if ( !task.getLastParkedCtrl().invoke() && !moveInRow(MOVE_DIRECTION_NEXT) )
				throw new Error(clientManager.getMessageString(RT_STR_CRSR_CANT_PARK));
	}
		
	
	private void refreshProps()
	{
		propTab.refreshDisplay(false,false);	
	}
	
	/**
	* This function gets the attribute name of the tag 'form'
	* from xmlParser and sets the name of the current Form.
	*/
	private void fillName()
	{
		// Finds the '>' closing the form tag, searching from the parser's current index.
		int indx = xmlParser.getXMLdata().indexOf(">", xmlParser.getCurrIndex());
		if ( indx == -1 || indx >= xmlParser.getXMLdata().length() )
			clientManager.writeErrorToLog("in Form.FillName() out of bounds");
		else
		{
			String subString = xmlParser.getXMLsubstring( indx );
			// Advances the parser past the word "form", so the remaining text holds only the
			// attributes.
			xmlParser.add2CurrIndex(subString.indexOf("form")+"form".length());
			// Tokens split on quotes are read in pairs, attribute name then value. Only "name" is
			// used and other attributes are logged.
			Vector vec = XMLparser.getTokens( xmlParser.getXMLsubstring(indx), "\"" );
			
			int vecLen = vec.size();
			for ( int i = 0; i < vecLen; i+=2)
			{
				String currToken = (String)vec.elementAt(i);
				String valStr = (String)vec.elementAt(i+1);
				if ( currToken.equals("name"))
					name = xmlParser.ChangeSpecial( valStr );
				else
					clientManager.writeErrorToLog(new StringBuffer(
						"There is no such attr. to<form> tag, insert case to Form.FillName for ")
						.append(currToken).toString());
			} 	
			// Leaves the parser just after the '>'.
			xmlParser.setCurrIndex(++indx);
		}
	}
	/**
	 * Lazily built list of one repeatable control per table, used by displayRow and
	 * refreshControls.
	 */
	private Vector ctrlsOfDiffTabs = null;
	private PropTable propTab = null;
	private ControlTable ctrlTab = null;
	private FieldsTable fieldsTab = null;
	private String name = null;
	private DataView dv = null;
	private Task task = null;
	/**
	 * Integer.MIN_VALUE means screen mode; any other value is the number of visible table rows.
	 */
	private int tableSize = Integer.MIN_VALUE;
	/**
	 * Current row within the visible table, so the current record is topRecIdx + currTblRow.
	 * Integer.MIN_VALUE until first set.
	 */
	private int currTblRow = Integer.MIN_VALUE;
	/**
	 * Highest row that held a record in the last table refresh, or Integer.MIN_VALUE.
	 */
	private int lastValidRow = Integer.MIN_VALUE;
	
	/**
	 * Re-entrance guard for refreshDisplay.
	 */
	private boolean inRefreshDisp = false; 
	private boolean inRestore = false;
	
	/**
	 * Ends of the tabbing chain built by buildTabbingOrder and spliced by combineTabbingOrder.
	 */
	private Control ctrlOrderHead = null;
	private Control ctrlOrderTail = null;
	/**
	 * False until the first refreshTable, which is the only pass that positions the top index
	 * around the current record.
	 */
	private boolean tableRefreshed = false;
	private boolean formRefreshed = false;
	private boolean suffixDone = false;
	private final ClientManager clientManager;
	private final EventsManager eventsManager;
	private final GUIManager guiManager;
	private final XMLparser xmlParser;
}
