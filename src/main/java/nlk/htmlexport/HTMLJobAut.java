package nlk.htmlexport;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.ResourceInfo;
import nlk.util.CMapComponent;

/**
 * The web parts made when a map is saved to a server (no dialog): the map's names and resource
 * id, which the page uses to reach its image through the server, and the pieces of the page.
 */
public class HTMLJobAut {
	public GraphicalConceptMap gCMapA;
	public CMapComponent cMapCompA;
	public String mapNameA;
	public String mapNameHtmlA;
	public String jpegNameA;
	public String jpegNameHtmlA;
	public String listConceptsA = "";
	public String listPropositionsA = "";
	public String imageMapA = "";
	public String imageMapNameA = "";
	public String divListA = "";
	/** The map's resource id. */
	public String cmaprId;
	/** The map's folder path, added to the page title when someone sets it. */
	public String cmapFQ;

	/**
	 * gCMapA is taken from the map's selected representation, not from cmc. The name follows the
	 * same rule as HTMLJob.
	 */
	public HTMLJobAut(ConceptMap cmap, CMapComponent cmc) {
		gCMapA = (GraphicalConceptMap) cmap.getSelectedGraphicalRepRef();
		cMapCompA = cmc;
		ResourceInfo ri = cmap.getResourceInfoRef();
		String name = ri == null ? null : ri.getResourceName();
		if (name == null || name.trim().length() == 0)
			name = "Untitled";
		mapNameA = HTMLExportMod.eliminateChars(name).trim();
		mapNameHtmlA = mapNameA + ".html";
		// Empty string, never null, when the map has no info or id.
		cmaprId = ri == null || ri.getResourceId() == null ? "" : ri.getResourceId().toString();
	}
}
