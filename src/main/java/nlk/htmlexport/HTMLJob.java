package nlk.htmlexport;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.ResourceInfo;
import nlk.util.CMapComponent;
import nlk.util.SimpleCMapComp;

/**
 * One export of a map as a web page: the map and its renderer, the names of the page, image and
 * image map, and the pieces of the page as HTMLExportMod builds them.
 */
public class HTMLJob {
	public ConceptMap cMap;
	public GraphicalConceptMap gCMap;
	public CMapComponent cMapComp;
	/** Renders the map for the JPEG; the image map's coordinates are read from its drawing context. */
	public SimpleCMapComp scmc;

	/** The page's name without extension (then the path of the files without extension). */
	public String mapName;
	public String mapNameHtml;
	public String fileName;
	public String jpegName;
	public String jpegNameHtml;
	public String defaultExportDirectory;
	public String lastKnownDirectory;

	public String listConcepts = "";
	public String listPropositions = "";
	public String imageMap = "";
	public String imageMapName = "";
	public String divList = "";

	/**
	 * cmc must hold a graphical map. A missing or blank name becomes "Untitled". The name is
	 * trimmed after eliminateChars, since removing characters can leave spaces at the ends. For
	 * example, "Plants" gives mapName "Plants", mapNameHtml "Plants.html" and fileName "Plants".
	 */
	public HTMLJob(CMapComponent cmc) {
		cMapComp = cmc;
		gCMap = cmc.getGraphicalConceptMapRef();
		cMap = gCMap.getConceptMapRef();
		scmc = new SimpleCMapComp(gCMap);
		ResourceInfo ri = cMap.getResourceInfoRef();
		String name = ri == null ? null : ri.getResourceName();
		if (name == null || name.trim().length() == 0)
			name = "Untitled";
		mapName = HTMLExportMod.eliminateChars(name).trim();
		mapNameHtml = mapName + ".html";
		fileName = mapName;
		// Exporters set defaultExportDirectory to write somewhere other than the user's home.
		defaultExportDirectory = System.getProperty("user.home");
		lastKnownDirectory = defaultExportDirectory;
	}
}
