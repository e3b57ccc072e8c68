package nlk.cmap;
import core.base.CoreDialog;
import core.base.Module;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import nlk.base.GraphicalEntity;
import nlk.base.ObjectId;
import nlk.event.cmap.CMapMergeNodesEvt;
import nlk.util.CMapComponent;

/*
 * The merge dialog lets the user merge matching concept and linking-phrase
 * nodes and builds the merge events.
 *
 * Members of the enclosing class used by the dialog:
 *   _i18N     - message lookup, used by getString(key)
 *   _thisMod  - the owning module, passed to each merge event
 */
public class CMapEditMod implements Module
{
    public class MergeDLG extends CoreDialog implements ActionListener
    {
        /**
         * Events are only appended here and never cleared, so a reused dialog keeps earlier
         * entries.
         */
        public Vector               _vEvents;
        protected CMapComponent     _cmc;
        
        protected JCheckBox         jcbConcepts;
        protected JCheckBox         jcbLinkingPhrases;
        protected JCheckBox         jcbDuplicateLabel;        
        protected JTextArea         jtaInfo;
        protected JButton           btnOk;
        
        protected JLabel            jlConceptStar;
        protected JLabel            jlLinkingPhraseStar;
        protected JLabel            jlNoDuplicateStar;
        
        protected Vector            vConcepts;
        protected Vector            vLinkingPhrases;
        /**
         * Each value is cast to a Vector of GraphicalEntity nodes that share a label. Only values
         * are read, never keys.
         */
        protected Hashtable         htDuplicateConcepts;
        protected Hashtable         htDuplicateLinkingPhrases;
        
        protected boolean           _bDuplicates;
        
        /**
         * Only one branch runs. OK is disabled when no node type is checked, or when the label
         * filter is on and _bDuplicates is false. The star marks the control that must change.
         */
        public void updateInfoArea()
        {
            if( !jcbConcepts.isSelected() && !jcbLinkingPhrases.isSelected() )
            {
                btnOk.setEnabled( false );
                jtaInfo.setText( "* " + 
                    CMapEditMod.this._i18N.getString( "Merge_Dialog_Info_Select_Node_Type" ) );
                    
                jlConceptStar.setText( " * " );
                jlLinkingPhraseStar.setText( " * " );
                jlNoDuplicateStar.setText( "   " );
            }
            else if( _bDuplicates && jcbDuplicateLabel.isSelected() )
            {
                btnOk.setEnabled( true );
                jlConceptStar.setText( "   " );
                jlLinkingPhraseStar.setText( "   " );
                jlNoDuplicateStar.setText( "   " );
                
                if( jcbConcepts.isSelected() && jcbLinkingPhrases.isSelected() )
                {
                    jtaInfo.setText( CMapEditMod.this._i18N.getString( 
                        "Merge_Dialog_Info_Merge_All_Matching_Nodes" ) );
                }
                else if( jcbConcepts.isSelected() )
                {
                    jtaInfo.setText( CMapEditMod.this._i18N.getString( 
                        "Merge_Dialog_Info_Merge_All_Matching_Concepts" ) );
                }
                else if( jcbLinkingPhrases.isSelected() )
                {
                    jtaInfo.setText( CMapEditMod.this._i18N.getString( 
                        "Merge_Dialog_Info_Merge_All_Matching_LingingPhrases" ) );
                }
            }
            else if( !_bDuplicates && jcbDuplicateLabel.isSelected() )
            {
                btnOk.setEnabled( false );
                jtaInfo.setText( "* " + 
                    CMapEditMod.this._i18N.getString( "Merge_Dialog_Info_No_Matches_To_Merge" ) );
                    
                jlConceptStar.setText( "   " );
                jlLinkingPhraseStar.setText( "   " );
                jlNoDuplicateStar.setText( " * " );
            }
            else if( !jcbDuplicateLabel.isSelected() )
            {
                btnOk.setEnabled( true );
                jlConceptStar.setText( "   " );
                jlLinkingPhraseStar.setText( "   " );
                jlNoDuplicateStar.setText( "   " );
                
                if( jcbConcepts.isSelected() && jcbLinkingPhrases.isSelected() )
                {
                    jtaInfo.setText( CMapEditMod.this._i18N.getString( 
                        "Merge_Dialog_Info_Merge_All_Nodes" ) );
                }
                else if( jcbConcepts.isSelected() )
                {
                    jtaInfo.setText( CMapEditMod.this._i18N.getString( 
                        "Merge_Dialog_Info_Merge_All_Concepts" ) );
                }
                else if( jcbLinkingPhrases.isSelected() )
                {
                    jtaInfo.setText( CMapEditMod.this._i18N.getString( 
                        "Merge_Dialog_Info_Merge_All_LinkingPhrases" ) );
                }
            }
        }
        
        public void actionPerformed( ActionEvent e )
        {
            //
            // Check boxes only refresh the info text; any other action closes the dialog
            //
            if( e.getSource() instanceof JCheckBox )
            {
                updateInfoArea();
                return;
            }
                
            // Any command other than OK, compared ignoring case, closes the dialog and adds no
            // events.
            if( e.getActionCommand().equalsIgnoreCase( "OK" ) )
            {
                // Every event built in one OK press gets this same id, so all merges from one
                // press carry a shared _actionId.
                ObjectId    oid         = new ObjectId();
                Vector      vToMerge    = null;
                Vector      vTemp       = null;
                Enumeration eTemp       = null;
                CMapMergeNodesEvt   evt = null;

                if( jcbDuplicateLabel.isSelected() )
                {
                    if( jcbConcepts.isSelected() )
                    {
                        eTemp = htDuplicateConcepts.elements();
                        
                        while( eTemp.hasMoreElements() )
                        {
                            vTemp = (Vector)eTemp.nextElement();
                            
                            // A label group with only one node has nothing to merge into, so it
                            // produces no event.
                            if( vTemp.size() > 1 )
                            {
                                evt             = new CMapMergeNodesEvt( CMapEditMod.this._thisMod );
                                evt._actionId   = oid;
                                evt._cmapComp   = _cmc;
                                // The group's first node becomes _ge and the whole group vector is
                                // handed over as is, including that first node.
                                evt._ge         = (GraphicalEntity)vTemp.elementAt( 0 );
                                evt._vNodesToMerge = vTemp;
                                _vEvents.add( evt );
                            }
                        }
                    }
                    
                    // Checked separately from concepts, so both types can add events in one press.
                    if( jcbLinkingPhrases.isSelected() )
                    {
                        eTemp = htDuplicateLinkingPhrases.elements();
                        
                        while( eTemp.hasMoreElements() )
                        {
                            vTemp = (Vector)eTemp.nextElement();
                            
                            if( vTemp.size() > 1 )
                            {
                                evt = new CMapMergeNodesEvt( CMapEditMod.this._thisMod );
                                evt._actionId   = oid;
                                evt._cmapComp   = _cmc;
                                evt._ge         = (GraphicalEntity)vTemp.elementAt( 0 );
                                evt._vNodesToMerge = vTemp;
                                _vEvents.add( evt );
                            }
                        }
                    }
                }
                else
                {
                    // With the label filter off, every selected node of this type is merged into
                    // one node, so at least two are needed.
                    if( jcbConcepts.isSelected() && 
                        vConcepts.size() > 1 )
                    {
                        evt = new CMapMergeNodesEvt( CMapEditMod.this._thisMod );
                        evt._actionId   = oid;
                        evt._cmapComp   = _cmc;
                        evt._ge         = (GraphicalEntity)vConcepts.elementAt( 0 );
                        evt._vNodesToMerge = vConcepts;
                        _vEvents.add( evt );
                    }

                    if( jcbLinkingPhrases.isSelected() && 
                        vLinkingPhrases.size() > 1 )
                    {
                        evt = new CMapMergeNodesEvt( CMapEditMod.this._thisMod );
                        evt._actionId   = oid;
                        evt._cmapComp   = _cmc;
                        evt._ge         = (GraphicalEntity)vLinkingPhrases.elementAt( 0 );
                        evt._vNodesToMerge = vLinkingPhrases;
                        _vEvents.add( evt );
                    }
                }
            }
            
            // Runs for OK and for any other command, after the events are added, so _vEvents keeps
            // them once the dialog is gone.
            dispose();
        }
    }
}
