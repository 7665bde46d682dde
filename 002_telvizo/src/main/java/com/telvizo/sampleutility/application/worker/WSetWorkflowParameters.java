package com.telvizo.sampleutility.application.worker;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.application.worker.Worker;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.sampleutility.common.FEWorkspaceKeys;

import java.lang.reflect.Field;

/**
 * Puts the current workflow's parameters in the WorkSpace before its workers run: each one named
 * after a FEWorkspaceKeys or CytoWorkspaceKeys constant under that number (the setting of that
 * name when the workflow has no such parameter), and the designs of the arrays (GT_ASSOCIATION_FE)
 * as the designs of the images to extract (Ws 30059).
 */
public class WSetWorkflowParameters extends Worker {

	@Override
	public boolean doJob() {
		WorkSpace ws = WorkSpace.getInstance();
		for (Class<?> keys : new Class<?>[] { FEWorkspaceKeys.class, CytoWorkspaceKeys.class }) {
			for (Field key : keys.getFields()) {
				String value = CGHUtil.getParameterValueofCurrentWorkflow(key.getName());
				if (value == null) {
					value = CGHUtil.getProperty(key.getName());
				}
				if (value != null) {
					try {
						ws.set(key.getInt(null), value);
					} catch (IllegalAccessException e) {
						return false;
					}
				}
			}
		}
		ws.set(30059, ws.get(FEWorkspaceKeys.GT_ASSOCIATION_FE));
		return true;
	}
}
