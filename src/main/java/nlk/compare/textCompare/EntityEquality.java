package nlk.compare.textCompare;

import nlk.base.Entity;

/**
 * Holds objects that define whether or not two vertices (Node or Link) are equal
 */
public class EntityEquality implements Comparable {
    // class can be used to compare and say whether they are equal or not.
    private Entity _e1 = null;			// source entity
    private Entity _e2 = null;			// target entity
    private int _confidence = -1;		// how confident of the match
    private TextComparator _textComparator = null;
	public boolean matchFlag = false;
    
    public EntityEquality() {}

    /**
     * Create a new EntityEquality object that represents two entities that compare
     * @param comparator reference to the TextComparator that made this match
     * @param e1 entity from conceptMap 1
     * @param e2 entity from conceptMap 2
     * @param confidence value between 0 and 100 according to the comparators confidence of this match
     */
    public EntityEquality(TextComparator comparator, Entity e1, Entity e2, int confidence) {
        // All three references are required; confidence is stored as given, with no range check.
        if ( comparator==null ||  e1==null || e2==null ) {
            throw new NullPointerException("Cannot creat a new EntityEquality with null CmapComparator or Entity parameters.");
        }
        _textComparator = comparator;
        _e1 = e1;
        _e2 = e2;
        _confidence = confidence;
    }
    
    public Entity getSourceEntity() { return _e1; }
    public Entity getTargetEntity() { return _e2; }
    public int getConfidence() { return _confidence; }
    public TextComparator getComparator() { return _textComparator; }

	/**
	 * Orders matches by the sequence number of the comparator that made them, so exact matches
	 * (10) sort before substring matches (50). Objects of any other type compare as equal.
	 */
	public int compareTo(Object o) {
		if (o instanceof EntityEquality) {
			EntityEquality eq = (EntityEquality) o;
			Integer thisSeqNum = getComparator().getCompareSequenceNum();
			Integer thatSeqNum = eq.getComparator().getCompareSequenceNum();
			return thisSeqNum.compareTo(thatSeqNum);
		} else {
			return 0;
		}
	}

}
