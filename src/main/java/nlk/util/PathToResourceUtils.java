package nlk.util;

import java.util.Vector;

import nlk.base.ResourceInfo;

/**
 * Paths of resources within knowledge models (folders of type x-nlk-project/x-nlk-knowledgemodel).
 */
public class PathToResourceUtils {
	public static final String KNOWLEDGE_MODEL_MIME = "x-nlk-project/x-nlk-knowledgemodel";

	/**
	 * The names from the resource (or from its folder, without the resource's own name) up to
	 * the nearest knowledge model that holds it, that one included; empty when none holds it.
	 * @param resourceInfoPath ResourceInfos: the resource, then its folders outwards
	 */
	public static Vector getKnowledgeModelPath(Vector resourceInfoPath, boolean includeResourceName) {
		Vector names = new Vector();
		// Starting at 1 leaves out the resource's own name.
		for (int i = includeResourceName ? 0 : 1; i < resourceInfoPath.size(); i++) {
			ResourceInfo ri = (ResourceInfo) resourceInfoPath.elementAt(i);
			names.addElement(ri.getResourceName());
			// i > 0 means the resource itself never ends the walk, even when it is a knowledge
			// model. Only a folder holding it counts, and the type is compared ignoring case.
			if (i > 0 && ri.getResourceMIMETypeRef() != null && ri.getResourceMIMETypeRef().toString().equalsIgnoreCase(KNOWLEDGE_MODEL_MIME))
				return names;
		}
		return new Vector();
	}
}
