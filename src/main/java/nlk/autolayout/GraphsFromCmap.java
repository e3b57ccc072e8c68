package nlk.autolayout;

import edu.uwf.ds.graph.Edge;
import edu.uwf.ds.graph.Graph;
import edu.uwf.ds.graph.Vertex;
import edu.uwf.ds.graph.hvInfo;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.util.CMapComponent;
import nlk.util.GeneralUtils;
import nlk.util.SortableVector;

public class GraphsFromCmap {

  /**
   * Wraps a node so it sorts by the string "id<TAB>label". This fixes the order in which vertex
   * ids are handed out.
   */
  private static class SortableGraphicalNode {
      // Makes sure the GraphicalNode is Sortable according to its string representation.

      GraphicalNode _gn;
      
      String _s;

      public SortableGraphicalNode (GraphicalNode gn) {
          // A null node is rejected at once, because building the sort key needs its id and label.
          if (gn == null) {
              throw new IllegalArgumentException("Cannot sort null GraphicalNode");
            }
          _gn = gn;

          //s= "id label"
          _s = (new StringBuffer()).append(_gn.getId().toString()).append("\t").append(_gn.getNodeLabel()).toString();
        }

      public String toString() {
          return _s;
        }
    }


  protected GraphicalConceptMap _GCMap;

  protected ConceptMap _cmap;

  protected ObjectId _GCMapId;

  protected CMapComponent _CMComp; 
  // the CMapComponent for the drawing context

  protected Hashtable _nodeIdMapper;
  // hashtables maps the Id of a node to the NodeInfo

  protected Hashtable _origXY;
  // hashtables maps the Id of a node to the XY coordinate

  protected Graph _cmapGraph;
  // container used to store the GRAPH


  protected Graph _selGraph;
  // container used to present the SubGraph of the GRAPH 
  // consisting exclusively of the selected nodes

  protected TreeOfBigNodeInfos _tree;

  protected TreeOfBigNodeInfos getTreeOfGraphNestings() {
      return _tree;
    }

  protected int _canvasW;
  protected int _canvasH;
  // the canvas width and height

  protected int _nselected = 0;
  // keeps the number of selected vertexes

  protected Vector _selectedNodes;
  // keeps the selected Nodes


  protected Vector _inBigNodes;
  // contains all the nodes within the big nodes

 

  protected double _baryX = 0, _baryY = 0;
  // the center of the gravity of the selected nodes/graph

  protected Rectangle _origBounds;
  // the bounding rectangle of all the nodes in the original graph

  protected Rectangle _afterLayoutBounds;
  // the bounding rectangle of all the nodes AFTER the graph autolayout; computed by shiftNodesInBigNodes


  protected class NodeInfo {
      int nid;
      //nid = NodeId
      int x;
      int y;
      public NodeInfo (int nid, int x, int y) {
          this.nid = nid;
          this.x = x;
          this.y = y;
        }
    }

  /**
   * Builds the whole graph immediately. A null CMapComponent skips both the selection handling and
   * the use of child bounds for expanded big nodes.
   */
  public GraphsFromCmap (GraphicalConceptMap GCMap,
                         CMapComponent CmapComp) {
      _GCMap = GCMap;
      _cmap = _GCMap.getConceptMapRef();
      _CMComp = CmapComp;
      _cmapGraph = null;
      _GCMapId = GCMap.getId();
      _selGraph = null;
      _nodeIdMapper = new Hashtable(); 
      _origXY = new Hashtable();
      _selectedNodes = new Vector();
      _inBigNodes = new Vector();
      _tree = null;
      createGraph();
    }


  /**
   * Rebuilds the graph, the id map and the selection from scratch. The vertex ids given out here
   * are the keys that every later lookup through _nodeIdMapper relies on.
   */
  private void createGraph () {
      _origBounds = new Rectangle();
      initializeBounds(_origBounds);
      try {
          int nid = 0;
          _cmapGraph = new Graph(_GCMapId.toString(), 0);
          Concept root = _cmap.getRootConceptRef();

          //clear some stuff if reloading:
          _selGraph = null;
          _nodeIdMapper = new Hashtable();
          _selectedNodes = new Vector();

          Concept c;
          Enumeration concepts;
          Enumeration linkingPhrases;

          // create Vertexes for the concept nodes.
          concepts = _cmap.getConceptRefs();

          SortableVector S = new SortableVector(nid+1);
          // to sort the Vertexes

          // Dont make vertexes for nodes contained in bignodes
          while (concepts.hasMoreElements()) {
              c = (Concept) concepts.nextElement();

              // Remember original XY coordinate in case we dont do a Layout first
              // for this node.
              GraphicalConcept gc = (GraphicalConcept) c.getGraphicalRepRef(_GCMapId);
              // Concepts contained in a big node get no vertex here. They are queued in
              // _inBigNodes and get vertices appended later by shiftNodesInBigNodes. Their
              // original XY is still recorded below, because that step needs it.
              if (c.getParentBigNodeRef() != null) {
                  _inBigNodes.add(c);
                }
              else {
                  S.add(new SortableGraphicalNode(gc));
                }
              rememberOriginalXY(c);
            }

          // Sorting on the "id<TAB>label" string makes the vertex ids independent of the order the
          // concepts are enumerated in. The sort is lexical, so id "10" comes before id "9".
          S.sort();

          for (int i=0; i < S.size(); i++) {
              Concept concept = ((GraphicalConcept)((SortableGraphicalNode) S.elementAt(i))._gn).getConceptRef();
              addNodeAsVertex(concept, _GCMapId, nid, (byte) 0);
              nid++;
              if ((root != null)
                  && (concept == root)) {
                  if (_selectedNodes == null) {
                      _selectedNodes = new Vector();
                      _selectedNodes.addElement(_cmapGraph.getVertex(nid-1));
                    } 
                }
            }

          // create Vertexes for the linking phrases.
          linkingPhrases = _cmap.getLinkingPhraseRefs();
          LinkingPhrase link;
          Node parentBigNode;

          while (linkingPhrases.hasMoreElements()) {
              link = (LinkingPhrase) linkingPhrases.nextElement();
              rememberOriginalXY(link);

              parentBigNode = link.getParentBigNodeRef();

              // Every top-level linking phrase gets a vertex, with type 1, numbered after all the
              // concepts. Phrases inside big nodes are queued like contained concepts.
              if (parentBigNode != null) {
                  _inBigNodes.add(link);
                  continue;
                }
              addNodeAsVertex(link, _GCMapId, nid, (byte) 1);
              nid++;
            }

          Graph G = _cmapGraph;

          addEdgesFromEnumerationOfNodes(_cmap.getConceptRefs());
          addEdgesFromEnumerationOfNodes(_cmap.getLinkingPhraseRefs());

          addEdgesAcrossBigNodes(_cmap.getConceptRefs());
          addEdgesAcrossBigNodes(_cmap.getLinkingPhraseRefs());


          _selGraph = null;


          _canvasW = _GCMap.getCanvasWidth();
          _canvasH = _GCMap.getCanvasHeight();

          int nsel = 0;
          _baryX = 0; 
          _baryY = 0;

          // Mark the selected nodes and compute their center of gravity.
          GraphicalEntity ge;
          Enumeration selectednodes;
          GraphicalNode gn;
          Node node;
          Vector selectedNodes;

          if ( _CMComp != null) {
              selectedNodes = new Vector();
              selectednodes = _CMComp.getSelectedGraphicalEntitys();

              while (selectednodes.hasMoreElements()) {
                  ge = (GraphicalEntity) selectednodes.nextElement();
                  if (ge instanceof GraphicalNode) {
                      gn = (GraphicalNode) ge;
                      node = gn.getNodeRef(); 
                      // find the NODE

                      try {
                          // nid is reused here as a lookup result. A selected node without a
                          // vertex makes the get return null, and the resulting exception is
                          // caught below as a warning.
                          nid = ((NodeInfo) _nodeIdMapper.get(node.getId())).nid; // compute the VertexID
                          Vertex vert = _cmapGraph.getVertex(nid);
                          // The SELECTED bit of the vertex flags marks the vertex as selected. The
                          // other flag bits are kept.
                          vert.setFlags((byte) (vert.getFlags() | Vertex.SELECTED)); 
                          // flag the vertex as selected
                          _selectedNodes.addElement(gn);
                          selectedNodes.addElement(vert);
                          _baryX += gn.getX();
                          _baryY += gn.getY(); // increase the infos (for center of gravity)
                        }
                      catch (Exception exp) {
                          msg("Warning: exception handling selected node:\n" + "  Node: ["+ GeneralUtils.noLongerThan(node.getLabel(),40) + "]");
                        }
                    }
                }
              // The subgraph contains only the vertices that were successfully flagged above.
              _selGraph = G.getSubgraph("SelectionSubGraph", selectedNodes); 
              // get the subgraph of the selected vertexes
            }

          _nselected = _selectedNodes.size(); 
          // get the # of selected vertexes

          msg( ((_nselected > 0) ? (_nselected + "") : "No") + " vertices selected");
          // The average position of the selected nodes. For example, two nodes at x = 10 and x =
          // 30 give _baryX = 20.
          if (_nselected > 0) {
              _baryX = _baryX/_nselected; 
              _baryY = _baryY/_nselected; // get the Center of Gravity
            }
        }
      catch (Exception e) {
          msg("Exception creating graph:");
          e.printStackTrace();
        }
    }


  private void rememberOriginalXY(Node n) throws Exception {
      GraphicalNode gn = (GraphicalNode) n.getGraphicalRepRef(_GCMapId);
      // Only the first call for a node counts, so a node reached twice keeps the coordinates from
      // its first visit.
      if (_origXY.get(n.getId()) != null) {// Don't do more than once
          return;
        }
      int x = gn.getX(), y = gn.getY();

      // If this is an expanded big node use the center of its children's bounds
      if (n.isBigNode() && gn.isExpanded() && _CMComp != null) {
          Rectangle2D.Float r1 = new Rectangle2D.Float(x, y, 0.0f, 0.0f), r2 = new Rectangle2D.Float();
          r1 = gn.computeChildBounds(_CMComp.getDrawingContext(), r2, r1);
          if (r1 != null) {
              x = (int) r1.getCenterX();
              y = (int) r1.getCenterY();
            }
        }

      // nid stays -1 until addNodeAsVertex gives the node a vertex id. Nodes that never get a
      // vertex keep -1.
      NodeInfo nfo = new NodeInfo(-1, x, y);   
      // Initialize nid to -1 to indicate this will be computed later
      _origXY.put(n.getId(), nfo); // remember the coordinates
    }

  private void addNodeAsVertex(Node n, ObjectId GCMapId, int nid, byte type) throws Exception {
      GraphicalNode gNode = (GraphicalNode) n.getGraphicalRepRef(GCMapId); // find the GNODE

      // take width and height as is, but turn the remembered centre into the top-left corner.
      NodeInfo u = (NodeInfo) _origXY.get(n.getId()); // get the original coordinates
      // This NodeInfo object is the same one stored in _origXY. Setting nid here therefore also
      // replaces the -1 placeholder in that table.
      u.nid=nid; // set the NODEID  
      _nodeIdMapper.put(n.getId(), u); // put the (n.getId(), u) pair to the hashtable

      // The remembered coordinates are a centre, so the corner is found by subtracting half the
      // size. For example, a centre of (100, 60) with width 40 and height 20 gives a top-left
      // corner of (80, 50).
      int w=gNode.getWidth(), h=gNode.getHeight(), x=u.x - w/2, y= u.y - h/2;
      hvInfo v = new hvInfo(n, x, y, w, h, gNode.getNodeLabel());
      v.setExpanded(gNode.isExpanded());

      _cmapGraph.addVertex(nid, v, type);
    }



  private void addEdgesFromEnumerationOfNodes (Enumeration nodes) {
      if (nodes == null) {
          return;
        }

      Node n, r;
      int id, rid; 
      NodeInfo nfo;
      Connection c;
      Enumeration connections;
      

      while (nodes.hasMoreElements()) {
          n = (Node) nodes.nextElement();
          nfo = (NodeInfo) _nodeIdMapper.get(n.getId()); 
          // get the id of the node
          if (nfo == null) {
              continue;
            }
          id = nfo.nid;

          //for each OUT edge connection
          connections = n.getOutgoingConnectionRefs();
          while (connections.hasMoreElements()) {
              c = (Connection) connections.nextElement();
              r = c.getSecondNodeRef(); // get the receiver of the source node
              try {
                  GraphicalConnection g = (GraphicalConnection) c.getGraphicalRepRef(_GCMapId); // get the GEDGE
                  // An edge is added only when the receiver already has a vertex. Connections to
                  // nodes without a vertex are skipped here.
                  if ((NodeInfo) _nodeIdMapper.get(r.getId()) != null) {
                      rid = ((NodeInfo) _nodeIdMapper.get(r.getId())).nid; // rid -> receiver's id

                      RestoreInfoEdge winf = new RestoreInfoEdge(g);  // create a RESTOEDGE from GEDGE

                      // Add the edge with the RESTOREedge in it
                      _cmapGraph.addEdge(id, rid, winf);
                    }
                }
              catch (Exception exp) {
                  msg("Warning: exception adding edge, maybe overlapping edges in the CMap\n" +
                      "  Edge: " + GeneralUtils.noLongerThan(n.getLabel(),30) + 
                      " -> " + GeneralUtils.noLongerThan(r.getLabel(),30));
                  exp.printStackTrace();
                }
            }
        }
    }


  private void addEdgesAcrossBigNodes (Enumeration nodes) {
      if (nodes == null) {
          return;
        }

      Node n, m;

      while (nodes.hasMoreElements()) {
          n = (Node) nodes.nextElement();
          m = getTopMostContainingBigNode(n); // find the top-most big node containing n
          try {

              // get the startID from the Node
              int startID = ((NodeInfo) _nodeIdMapper.get(m.getId())).nid; 

              //for each outgoing connection
              Enumeration connections = n.getOutgoingConnectionRefs();
              while (connections.hasMoreElements()) {
                  Connection conn = (Connection) connections.nextElement();
                  Node r = conn.getSecondNodeRef();
                  Node h = getTopMostContainingBigNode(r); // find the endNode
                  // No edge is added when both ends lie under the same top-most big node. No edge
                  // is added either when both ends are top-level nodes, because
                  // addEdgesFromEnumerationOfNodes already covered that pair. Every other
                  // connection is lifted to an edge between the top-most containers.
                  if ((h != m)  // if endNode is different
                      && !((h == r) && (m ==n)  // and not on the same level
                           )) {

                      // get the endID
                      int endID = ((NodeInfo) _nodeIdMapper.get(h.getId())).nid;
                      // add an edge without the info from the original graph
                      if (_cmapGraph.getEdge(startID, endID) == null) {
                          _cmapGraph.addEdge(startID, endID, null);
                        }
                    }
                } 
            }
          catch (Exception e) {
              msg("Warning: exception adding edges across big nodes");
              e.printStackTrace();
            }
        }
    }

  /**
   * Follows the parent big-node links upward. A top-level node is returned as itself, and null
   * gives null.
   */
  public static Node getTopMostContainingBigNode (Node n) {
      if (n == null) {
          return null;
        }

      Node parent = n, hold;
      //if parentBigNode == null then the node is at the top level
      while ((hold = parent.getParentBigNodeRef()) != null) {
          parent = hold; // eventually: parent == the highest up BigNode
        }
      return parent;
    }


  protected void shiftNodesInBigNodes () {

      // initialize _afterLayoutBounds
      _afterLayoutBounds = new Rectangle();
      initializeBounds(_afterLayoutBounds);

      hvInfo info;

      // Bounds are first taken from the vertices as laid out. The vertices appended below then
      // extend them.
      for (Vertex vert = _cmapGraph.getFirstVertex(); vert != null; vert = vert.getNextVertex()) {
          info = (hvInfo) vert.getObject();
          updateBounds(_afterLayoutBounds, info.getX(), info.getY(), info.getWidth(), info.getHeight());
        }


      // Vertices for the nodes in _inBigNodes get ids that continue after the existing ones, so
      // existing ids are never reused.
      int vid = _cmapGraph.getNumVertices();

      for (int r=0; r < _inBigNodes.size(); r++) {
          try {
              Node n = (Node) _inBigNodes.elementAt(r);
              Node top = getTopMostContainingBigNode(n);
              
              int tid = ((NodeInfo) _nodeIdMapper.get(top.getId())).nid;

              // get the vertex that contains the top-most-containing bignode
              hvInfo inf = (hvInfo) _cmapGraph.getVertex(tid).getObject();
              // tmpx and tmpy are the centre of the top container's vertex after layout. Each
              // inner node keeps its original offset from the container's original centre. For
              // example, a container that moved from centre 200 to centre 500, holding a node
              // whose original centre was 230, places that node's centre at 530.
              int tmpx = inf.getX() + inf.getWidth()/2;
              int tmpy = inf.getY() + inf.getHeight()/2;

              NodeInfo u = (NodeInfo) _origXY.get(top.getId());
              int startx = u.x;
              int starty = u.y;

              u = (NodeInfo) _origXY.get(n.getId());

              int xval = u.x;
              int yval = u.y;


              int dx = xval - startx, dy = yval - starty;

              // This stores an initial corner from the original centre. The corner is then
              // overwritten just below with the shifted position.
              addNodeAsVertex(n, _GCMapId, vid, n instanceof Concept ? (byte) 0 : (byte) 1);

              inf = (hvInfo) _cmapGraph.getVertex(vid).getObject();
              vid++;

              int x = tmpx + dx - inf.getWidth()/2; // gets position relative to tmp
              int y = tmpy + dy - inf.getHeight()/2;

              inf.setX(x);
              inf.setY(y);
              updateBounds(_afterLayoutBounds, x, y, inf.getWidth(), inf.getHeight());

            }
          catch (Exception e) {
              msg("Exception shifting nodes in bignodes: ");
              e.printStackTrace();
            }
        }

      Node n, r;
      Connection conn;
      Enumeration connections;
      int id, rid;
      GraphicalConnection g;

      for (int i=0; i < _inBigNodes.size(); i++) {
          n = (Node) _inBigNodes.elementAt(i);
          connections =  n.getOutgoingConnectionRefs();
          // This lookup needs the vertex added in the loop above. If that add failed, the get
          // returns null and the node is skipped.
          NodeInfo nfo = (NodeInfo) _nodeIdMapper.get(n.getId());
          if (nfo == null) {
              continue;
            }
          id = nfo.nid;
          while (connections.hasMoreElements()) {
              conn = (Connection) connections.nextElement();
              r = conn.getSecondNodeRef();
              try {
                  g = (GraphicalConnection) conn.getGraphicalRepRef(_GCMapId); 
                  // get the GRAPHEDGE of the cmap

                  if ((NodeInfo) _nodeIdMapper.get(r.getId()) != null) {
                      rid = ((NodeInfo) _nodeIdMapper.get(r.getId())).nid; // take the Id of the receiver

                      RestoreInfoEdge winf = new RestoreInfoEdge(g); // create RestoreInfoEdge
                      // Edges of nodes inside big nodes get the straight line style, and their old
                      // trajectory points are dropped.
                      winf.setEdgeType(GraphicalConnection.STYLE_STRAIGHT); // set the type of the edge
                      winf.clearTrajectoryPoints(); // clear the trajectory points


                      Edge exists;
                      // An edge here may already exist, for example one added without info by
                      // addEdgesAcrossBigNodes. In that case only its edge object is replaced, so
                      // the edge is never doubled.
                      if ((exists=_cmapGraph.getEdge(id,rid))!= null) {

                          // set the object of edge to the new one
                          exists.setEdgeObject(winf);
                        } 
                      else {
                          _cmapGraph.addEdge(id,rid,winf); // else add the edge + relative info
                        }
                    } else {
                          msg("WATCH OUT! WINF IS NULL!!!!!");
                      }
                }
              catch(Exception e) {
                  msg("Warning: exception adding edge:\n" +
                      GeneralUtils.noLongerThan(n.getLabel(),30) + " -> " + GeneralUtils.noLongerThan(r.getLabel(),30));
                  e.printStackTrace();
                }
            }
        }
    }


  /**
   * The sentinel values make the first updateBounds call replace every field. Width and height
   * hold the largest right and bottom coordinates, not extents.
   */
  private void initializeBounds (Rectangle r) {
      r.x = Integer.MAX_VALUE;
      r.y = Integer.MAX_VALUE;
      r.width = Integer.MIN_VALUE;
      r.height = Integer.MIN_VALUE;
    }

  private void updateBounds (Rectangle r, int x, int y, int wid, int hgt) {
      if (x < r.x) {
          r.x = x;
        }
      if (y < r.y) {
          r.y = y;
        }
      // r.width tracks the right edge, x + wid, and r.height tracks the bottom edge, y + hgt.
      if ((x+wid) > r.width) {
          r.width = (x+wid);
        }
      if ((y+hgt) > r.height) {
          r.height = (y+hgt);
        }
    }

  /**
   * The bounds are only set after shiftNodesInBigNodes has run. Before that, _afterLayoutBounds is
   * null.
   */
  public int getMinX () {
      return (int) (1.0 + _afterLayoutBounds.getX());
    }

  /**
   * Returns the right-edge coordinate plus one, not a width.
   */
  public int getMaxX () {
      return (int) (1.0 + _afterLayoutBounds.getWidth());
    }

  public int getMinY () {
      return (int) _afterLayoutBounds.getY();
    }

  /**
   * Returns the bottom-edge coordinate, not a height.
   */
  public int getMaxY () {
      return (int) _afterLayoutBounds.getHeight();
    }



  public Graph getGraph() {
      return _cmapGraph;
    }

  private static void msg (String str) {
      System.out.println("GraphFromCmap: "+str);
    }

  private static void msgnoh (String str) {
      System.out.println(str);
    }
}
