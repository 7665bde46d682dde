/*
 * The delete flag is cleared before anything else, so it is reset even when nothing gets deleted.
 * Then the design row is deleted and the log row is written with the node label, the current user
 * and the current time.
 */
package com.telvizo.cgh.application.worker;

import com.telvizo.cgh.application.framework.CGHDefaultMutableTreeNode;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.util.CGHDBUtil;
import com.telvizo.cgh.util.CGHUtil;

import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

/**
 * Deletes the design marked for deletion (Ws IS_TO_DELETE_DESIGN), the navigator's selected
 * design whose microarrays were deleted before it, and writes the design log entry.
 */
public class WDeleteDesign extends Worker {

	private static Logger logger = Logger.getLogger(WDeleteDesign.class.getName());

	@Override
	public boolean doJob() {
		WorkSpace ws = WorkSpace.getInstance();
		ws.set(CytoWorkspaceKeys.IS_TO_DELETE_DESIGN, false);
		CGHDefaultMutableTreeNode node = CGHUIManager.getInstance().getSelectedNode();
		// 1001 is the design node type. With no selection, or with a microarray or folder node,
		// the job returns false without touching the database.
		if (node == null || node.getType() != 1001) {
			return false;
		}
		try {
			CGHDBUtil.update("DELETE FROM design WHERE design_id = ?", node.getId());
			CGHDBUtil.update("INSERT INTO design_log (design, package, action, user_name, time_stamp) "
					+ "VALUES (?, '', ?, ?, ?)", node.toString(), CGHMessages.getMessage(81094),
					CGHUtil.getCurrentUser(), new Timestamp(System.currentTimeMillis()));
		} catch (SQLException e) {
			logger.error("Cannot delete the design " + node.getId(), e);
			return false;
		}
		// This is reached only when both statements ran without an SQLException. An id missing
		// from the list gives remove(null), which leaves the list unchanged.
		ws.getDesigns().remove(ws.getDesigns().getDesignById(node.getId()));
		return true;
	}
}
