/*
 * Tracks one player's tiles and checks them against claim, win and pattern rules. Concealed tiles
 * live in hand as Byte values, which the grouping code expects in ascending order. One tile is
 * held apart in drawnTile. Open groups are BytePair entries whose X is a kind and whose Y is a
 * tile or an index. collectClaims and findClaims fill candidates, which callers rotate through and
 * pass to applyAction. isWinningDraw, isOneTileShort and computeDiscardIndex greedily split the
 * tiles and overwrite the shared groups vector, which the pattern checks read afterwards. Values
 * below 30 are treated as suited, with value / 10 as the suit and value % 10 as the rank.
 */
import java.util.Vector;

public final class MahjongHand {
    /**
     * Starts true. applyAction clears it for any action kind other than 0 or 2, and reset sets it
     * back to true.
     */
    private boolean concealed;
    /**
     * Set by tryWinWithDraw and by applyAction kinds 4 to 7, and cleared by recordDiscard.
     */
    private boolean claimed;
    private boolean declared;
    private boolean ready;
    private boolean dealer;
    /**
     * Selected position in hand. The value hand.size() selects drawnTile instead of a hand tile,
     * so the valid range is 0 to hand.size() inclusive.
     */
    private byte cursor;
    /**
     * Result of the last countTiles call. It is a byte, so large totals wrap.
     */
    private byte matchCount;
    private byte seatWind;
    /**
     * The tile held apart from hand. tryWinWithDraw sets it to the incoming tile; applyAction
     * kinds 4 to 7 set it to the last hand tile left after a claim.
     */
    private byte drawnTile;
    /**
     * History size at the most recent applyAction of kinds 0 to 3. It is -1 until one happens, and
     * reset leaves it unchanged.
     */
    private byte lastTurn;
    /**
     * Written only by computeDiscardIndex.
     */
    private byte discardIndex;
    private int points;
    /**
     * Byte values. The take helpers and applyAction kinds 0 and 2 assume ascending order, as
     * sortHand leaves it.
     */
    private Vector hand;
    /**
     * One BytePair(kind, tile) per claimed group. Kinds 4, 5 and 6 are runs keyed by their lowest,
     * middle and highest tile. Kinds 7 and 9 hold identical tiles, and kind 8 comes from
     * applyAction kinds 0 and 2.
     */
    private Vector openGroups;
    /**
     * Scratch split written by the take helpers. Kind 10 is a run keyed by its lowest tile, 11 is
     * three identical tiles and 12 is two. Each split attempt clears it first, so it holds only
     * the latest attempt.
     */
    private Vector groups;
    /**
     * Discarded Byte tiles, appended by recordDiscard with the oldest first.
     */
    private Vector history;
    /**
     * Replaced by collectClaims, findClaims, hasThreeSequencesOfOne and hasTwinSequences. Running
     * one of those pattern checks between collecting claims and applying one therefore discards
     * the claim list.
     */
    private Vector candidates;

    /**
     * Starts with cursor 13 and 5000 points. Cursor 13 is the drawn-tile slot once 13 tiles are
     * dealt, and seat wind 0 also makes the player dealer.
     */
    public MahjongHand(byte seatWind) {
        this.concealed = true;
        this.claimed = false;
        this.declared = false;
        this.ready = false;
        this.cursor = 13;
        this.matchCount = 0;
        this.lastTurn = -1;
        this.points = 5000;
        this.hand = new Vector();
        this.openGroups = new Vector();
        this.groups = new Vector();
        this.history = new Vector();
        this.seatWind = seatWind;
        this.dealer = this.seatWind == 0;
    }

    /**
     * True only when hasTripletOf passes for each of 35, 36 and 37.
     */
    public boolean isBigThreeDragons() {
        return hasFirstDragonTriplet() && hasSecondDragonTriplet() && hasThirdDragonTriplet();
    }

    /**
     * The suit comes from the first group whose tile is below 30, checking open groups before the
     * split. Runs must match that suit, and identical-tile groups must also be below 30. While no
     * suited group has been seen the suit is -1, so a leading identical group at 30 or above fails
     * at once. Kinds not listed leave ok unchanged, and empty lists give true. Example: open (4,
     * 12) sets suit 1, then (11, 15) passes and (12, 25) fails.
     */
    public boolean isSingleSuit() {
        boolean ok = true;
        byte index = 0;
        byte suit = -1;

        while (ok && index < this.openGroups.size()) {
            BytePair pair = (BytePair)this.openGroups.elementAt(index++);
            byte value = pair.getY();
            if (suit == -1 && value < 30) {
                suit = (byte)(value / 10);
            }
            switch (pair.getX()) {
                case 4:
                case 5:
                case 6:
                    ok = value / 10 == suit;
                    break;
                case 7:
                case 8:
                case 9:
                    ok = value < 30 && value / 10 == suit;
            }
        }

        index = 0;
        while (ok && index < this.groups.size()) {
            BytePair pair = (BytePair)this.groups.elementAt(index++);
            byte value = pair.getY();
            if (suit == -1 && value < 30) {
                suit = (byte)(value / 10);
            }
            switch (pair.getX()) {
                case 10:
                    ok = value / 10 == suit;
                    break;
                case 11:
                case 12:
                    ok = value < 30 && value / 10 == suit;
            }
        }

        return ok;
    }

    /**
     * Open groups are checked first, and the split is checked only if they pass.
     */
    public boolean hasTerminalInEachGroup() {
        boolean ok;
        ok = this.eachGroupHasTerminal(this.openGroups);
        if (ok) {
            ok = this.eachGroupHasTerminal(this.groups);
        }
        return ok;
    }

    /**
     * Each run kind stores a different tile of the run, so the accepted rank depends on the kind.
     * Kinds 4 and 10 store the lowest tile, so rank 1 or 7 means the run holds a 1 or a 9. Kind 5
     * stores the middle tile, so 2 or 8; kind 6 stores the highest, so 3 or 9. Identical groups
     * need a tile below 30 with rank 1 or 9. Kind 8 and unlisted kinds pass unchanged.
     */
    private boolean eachGroupHasTerminal(Vector list) {
        boolean ok = true;

        byte index = 0;
        while (ok && index < list.size()) {
            BytePair pair = (BytePair)list.elementAt(index++);
            byte value = pair.getY();
            byte rank = (byte)(value % 10);
            switch (pair.getX()) {
                case 4:
                case 10:
                    ok = rank == 1 || rank == 7;
                    break;
                case 5:
                    ok = rank == 2 || rank == 8;
                    break;
                case 6:
                    ok = rank == 3 || rank == 9;
                    break;
                case 7:
                case 8:
                case 9:
                case 11:
                case 12:
                    ok = value < 30 && (rank == 1 || rank == 9);
            }
        }

        return ok;
    }

    /**
     * Same walk as isSingleSuit, except that identical-tile groups above 30 pass whatever the
     * suit, while runs must still share the suit of the first group below 30. Example: open (7,
     * 35) leaves the suit at -1 and passes, then (10, 23) sets suit 2 and passes.
     */
    public boolean isMixedSuit() {
        boolean ok = true;
        byte index = 0;
        byte suit = -1;

        while (ok && index < this.openGroups.size()) {
            BytePair pair = (BytePair)this.openGroups.elementAt(index++);
            byte value = pair.getY();
            if (suit == -1 && value < 30) {
                suit = (byte)(value / 10);
            }
            switch (pair.getX()) {
                case 4:
                case 5:
                case 6:
                    ok = value / 10 == suit;
                    break;
                case 7:
                case 8:
                case 9:
                    ok = value > 30 || value / 10 == suit;
            }
        }

        index = 0;
        while (ok && index < this.groups.size()) {
            BytePair pair = (BytePair)this.groups.elementAt(index++);
            byte value = pair.getY();
            if (suit == -1 && value < 30) {
                suit = (byte)(value / 10);
            }
            switch (pair.getX()) {
                case 10:
                    ok = value / 10 == suit;
                    break;
                case 11:
                case 12:
                    ok = value > 30 || value / 10 == suit;
            }
        }

        return ok;
    }

    /**
     * Requires the hand to be concealed and every split entry to be kind 12. An empty groups
     * vector also passes while concealed.
     */
    public boolean isAllPairs() {
        boolean ok = false;
        if (this.concealed) {
            byte index = 0;
            for(ok = true; ok && index < this.groups.size(); ++index) {
                ok = ((BytePair)this.groups.elementAt(index)).getX() == 12;
            }
        }

        return ok;
    }

    /**
     * True when two of the values 35, 36 and 37 pass hasTripletOf and the third is held as
     * exactly two copies.
     */
    public boolean isSmallThreeDragons() {
        return (this.hasFirstDragonTriplet() && this.hasSecondDragonTriplet() && countOf(this.hand, new Byte((byte)37)) == 2) || (this.hasFirstDragonTriplet() && this.hasThirdDragonTriplet() && countOf(this.hand, new Byte((byte)36)) == 2) || (this.hasSecondDragonTriplet() && this.hasThirdDragonTriplet() && countOf(this.hand, new Byte((byte)35)) == 2);
    }

    /**
     * Open groups must all be kinds 7 to 9, and the split must hold no kind 10. The counter here
     * counts kind-12 entries, and empty lists pass.
     */
    public boolean isAllTriplets() {
        boolean ok = true;
        byte index = 0;

        byte kind;
        for(ok = true; ok && index < this.openGroups.size(); ok = kind == 7 || kind == 8 || kind == 9) {
            kind = ((BytePair)this.openGroups.elementAt(index++)).getX();
        }

        if (ok) {
            byte triplets = 0;
            index = 0;

            while (ok && index < this.groups.size()) {
                BytePair pair = (BytePair)this.groups.elementAt(index++);
                switch (pair.getX()) {
                    case 10:
                        ok = false;
                        break;
                    case 12:
                        ++triplets;
                }
            }

            // Seven kind-12 entries mean the split was seven pairs, which is rejected here.
            if (ok && triplets == 7) {
                ok = false;
            }
        }

        return ok;
    }

    public boolean hasThreeConcealedTriplets() {
        return this.countConcealedTriplets() == 3;
    }

    /**
     * While the hand is concealed, every open group came from applyAction kind 0 or 2, which only
     * add kind 8, so all of them count. Kind 11 entries from the latest split are added. Example:
     * concealed, one kind-8 open group and two kind-11 entries give 3.
     */
    private byte countConcealedTriplets() {
        byte count = 0;
        if (this.concealed) {
            count = (byte)(count + this.openGroups.size());
        }

        for(byte index = 0; index < this.groups.size(); ++index) {
            if (((BytePair)this.groups.elementAt(index)).getX() == 11) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Open groups are checked first, and the split is checked only if they pass.
     */
    public boolean hasTerminalOrHonorInEachGroup() {
        boolean ok;
        ok = this.eachGroupHasTerminalOrHonor(this.openGroups);
        if (ok) {
            ok = this.eachGroupHasTerminalOrHonor(this.groups);
        }
        return ok;
    }

    /**
     * Same rules as eachGroupHasTerminal, except that groups of identical tiles may also use
     * values above 30.
     */
    private boolean eachGroupHasTerminalOrHonor(Vector list) {
        boolean ok = true;

        byte index = 0;
        while (ok && index < list.size()) {
            BytePair pair = (BytePair)list.elementAt(index++);
            byte value = pair.getY();
            byte rank = (byte)(value % 10);
            switch (pair.getX()) {
                case 4:
                case 10:
                    ok = rank == 1 || rank == 7;
                    break;
                case 5:
                    ok = rank == 2 || rank == 8;
                    break;
                case 6:
                    ok = rank == 3 || rank == 9;
                    break;
                case 7:
                case 8:
                case 9:
                case 11:
                case 12:
                    ok = value > 30 || rank == 1 || rank == 9;
            }
        }

        return ok;
    }

    /**
     * Gathers every run and normalises it to its lowest tile: kind 5 stores the middle, so 1 is
     * subtracted, and kind 6 stores the highest, so 2 is subtracted. Ranks are then bucketed by
     * value / 10 into suits 0 to 2, and the check looks for ranks 1, 4 and 7 in one bucket.
     * Example: (4, 11), (5, 15) and (6, 19) normalise to 11, 14 and 17, so bucket 1 holds 1, 4 and
     * 7 and the result is true. Replaces candidates.
     */
    public boolean hasThreeSequencesOfOne() {
        boolean ok = false;
        this.candidates = this.collectSequences();
        if (this.candidates.size() > 2) {
            Vector low = new Vector();
            Vector mid = new Vector();
            Vector high = new Vector();

            for(byte index = 0; index < this.candidates.size(); ++index) {
                BytePair pair = (BytePair)this.candidates.elementAt(index);
                byte value = pair.getY();
                switch (pair.getX()) {
                    case 5:
                        --value;
                        break;
                    case 6:
                        value = (byte)(value - 2);
                }

                switch (value / 10) {
                    case 0:
                        low.addElement(new Byte((byte)(value % 10)));
                        break;
                    case 1:
                        mid.addElement(new Byte((byte)(value % 10)));
                        break;
                    case 2:
                        high.addElement(new Byte((byte)(value % 10)));
                }
            }

            if (low.size() > 2) {
                ok = containsChainOf147(low);
            }

            if (!ok && mid.size() > 2) {
                ok = containsChainOf147(mid);
            }

            if (!ok && high.size() > 2) {
                ok = containsChainOf147(high);
            }
        }

        return ok;
    }

    /**
     * Sorting does not affect the contains checks; it only reorders the caller's bucket in place.
     */
    private boolean containsChainOf147(Vector tiles) {
        this.sortTiles(tiles);
        return tiles.contains(new Byte((byte)1)) && tiles.contains(new Byte((byte)4)) && tiles.contains(new Byte((byte)7));
    }

    /**
     * Compares every pair of runs after normalising each to its lowest tile, so an open (5, 13)
     * matches a split (10, 12) because both start at 12. Stops at the first match, and replaces
     * candidates.
     */
    public boolean hasTwinSequences() {
        this.candidates = this.collectSequences();
        boolean ok = false;
        if (this.candidates.size() > 1) {
            byte index = 0;

            byte inner;
            for(ok = false; !ok && index < this.candidates.size() - 1; ++index) {
                BytePair pair = (BytePair)this.candidates.elementAt(index);
                inner = pair.getY();
                byte left = inner;
                switch (pair.getX()) {
                    case 5:
                        left = (byte)(inner - 1);
                        break;
                    case 6:
                        left = (byte)(inner - 2);
                }

                // inner first held a tile value; from here on it is reused as the index of the
                // second run.
                for(inner = (byte)(index + 1); !ok && inner < this.candidates.size(); ++inner) {
                    BytePair pair2 = (BytePair)this.candidates.elementAt(inner);
                    byte otherValue = pair2.getY();
                    byte right = otherValue;
                    switch (pair2.getX()) {
                        case 5:
                            right = (byte)(otherValue - 1);
                            break;
                        case 6:
                            right = (byte)(otherValue - 2);
                    }

                    ok = left == right;
                }
            }
        }

        return ok;
    }

    /**
     * Open kinds 4 to 6 come first, then the kind-10 entries of the latest split.
     */
    private Vector collectSequences() {
        Vector result = new Vector();

        byte index;
        for(index = 0; index < this.openGroups.size(); ++index) {
            BytePair pair = (BytePair)this.openGroups.elementAt(index);
            if (pair.getX() == 4 || pair.getX() == 5 || pair.getX() == 6) {
                result.addElement(pair);
            }
        }

        for(index = 0; index < this.groups.size(); ++index) {
            BytePair pair = (BytePair)this.groups.elementAt(index);
            if (pair.getX() == 10) {
                result.addElement(pair);
            }
        }

        return result;
    }

    /**
     * Rejects any group that touches rank 1 or 9, and any identical-tile group at 30 or above. As
     * in eachGroupHasTerminal, the rank tested for a run depends on which tile its kind stores.
     * Example: (5, 12) holds 11 to 13 and fails because its middle rank is 2. Kind-8 open groups
     * pass unchecked.
     */
    public boolean isTanyao() {
        boolean ok = true;
        byte index = 0;

        while (ok && index < this.openGroups.size()) {
            BytePair pair = (BytePair)this.openGroups.elementAt(index++);
            byte value = pair.getY();
            byte rank = (byte)(value % 10);
            switch (pair.getX()) {
                case 4:
                    ok &= rank != 1 && rank != 7;
                    break;
                case 5:
                    ok &= rank != 2 && rank != 8;
                    break;
                case 6:
                    ok &= rank != 3 && rank != 9;
                    break;
                case 7:
                case 8:
                case 9:
                    ok &= value < 30 && rank != 1 && rank != 9;
            }
        }

        if (ok) {
            index = 0;

            while (ok && index < this.groups.size()) {
                BytePair pair = (BytePair)this.groups.elementAt(index++);
                byte value = pair.getY();
                byte rank = (byte)(value % 10);
                switch (pair.getX()) {
                    case 10:
                        ok &= rank != 1 && rank != 7;
                        break;
                    case 11:
                    case 12:
                        ok &= value < 30 && rank != 1 && rank != 9;
                }
            }
        }

        return ok;
    }

    /**
     * Open groups must all be kinds 4 to 6. In the split, every entry must be kind 10 except
     * exactly one kind 12. The loop stops as soon as a second pair is counted, so a seven-pair
     * split fails on pairCount.
     */
    public boolean isAllSequences() {
        boolean ok = true;
        byte index = 0;

        byte kind;
        for(ok = true; ok && index < this.openGroups.size(); ok &= kind == 4 || kind == 5 || kind == 6) {
            kind = ((BytePair)this.openGroups.elementAt(index++)).getX();
        }

        if (ok) {
            index = 0;
            byte pairCount = 0;

            while (ok && pairCount < 2 && index < this.groups.size()) {
                kind = ((BytePair)this.groups.elementAt(index++)).getX();
                if (kind == 12) {
                    ++pairCount;
                    continue;
                }
                ok &= kind == 10;
            }

            ok &= pairCount == 1;
        }

        return ok;
    }

    public boolean hasThirdDragonTriplet() {
        return this.hasTripletOf((byte)37);
    }

    public boolean hasSecondDragonTriplet() {
        return this.hasTripletOf((byte)36);
    }

    public boolean hasFirstDragonTriplet() {
        return this.hasTripletOf((byte)35);
    }

    /**
     * Shifts by 31, so wind 4 checks value 35, the same value hasFirstDragonTriplet checks.
     */
    public boolean hasWindTriplet(byte wind) {
        return this.hasTripletOf((byte)(wind + 31));
    }

    /**
     * Satisfied by an open group of kinds 7 to 9 on tile, by three hand copies, or by two hand
     * copies when tile is also the drawn tile.
     */
    private boolean hasTripletOf(byte tile) {
        boolean ok;
        if (!(ok = this.hasOpenGroupOf(tile))) {
            byte count = countOf(this.hand, new Byte(tile));
            ok = count == 3 || count == 2 && tile == this.drawnTile;
        }

        return ok;
    }

    /**
     * Runs never match. Kinds 7, 8 and 9 match when their tile equals tile.
     */
    private boolean hasOpenGroupOf(byte tile) {
        boolean ok = false;

        byte index;
        for(index = 0; !ok && index < this.openGroups.size(); ++index) {
            BytePair pair = (BytePair)this.openGroups.elementAt(index);
            if (pair.getX() == 7 || pair.getX() == 8 || pair.getX() == 9) {
                ok = pair.getY() == tile;
            }
        }

        return ok;
    }

    /**
     * Reads seatWind only, so setDealer does not change the result.
     */
    public boolean isEastSeat() {
        return this.seatWind == 0;
    }

    public void setDealer(boolean isDealer) {
        this.dealer = isDealer;
    }

    /**
     * No bound is applied, so points can go negative or overflow.
     */
    public void addPoints(int amount) {
        this.points += amount;
    }

    public int getPoints() {
        return this.points;
    }

    public void adjustPoints(int delta) {
        this.points += delta;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException when history is empty, because index -1 is passed.
     */
    public void popHistory() {
        this.history.removeElementAt(this.history.size() - 1);
    }

    /**
     * Returns the first matching position, or -1 when the tile is absent.
     */
    public byte indexOfTile(byte tile) {
        return (byte)this.hand.indexOf(new Byte(tile));
    }

    /**
     * Lists every way the offered tile can complete a group with hand tiles, in this order: low,
     * middle and high run, then two copies, then three copies. Replaces candidates. Example: tile
     * 14 with 12, 13, 15 and 16 in hand yields (4, 14), (5, 14) and (6, 14).
     */
    public boolean collectClaims(byte tile) {
        this.candidates = new Vector();
        this.addLowEdgeClaim(tile);
        this.addMiddleEdgeClaim(tile);
        this.addHighEdgeClaim(tile);
        this.addPairClaim(tile);
        this.addTripleClaim(tile);
        return this.candidates.size() != 0;
    }

    /**
     * Three copies in hand plus the offered tile make a four-tile group of kind 9.
     */
    private void addTripleClaim(byte tile) {
        if (countOf(this.hand, new Byte(tile)) == 3) {
            this.candidates.addElement(new BytePair((byte)9, tile));
        }

    }

    /**
     * More than one copy is required, so a hand with three copies yields both this kind-7 entry
     * and the kind-9 entry.
     */
    private void addPairClaim(byte tile) {
        if (countOf(this.hand, new Byte(tile)) > 1) {
            this.candidates.addElement(new BytePair((byte)7, tile));
        }

    }

    /**
     * The offered tile tops the run. A rank above 2 keeps tile - 2 at rank 1 or more; for example,
     * 13 needs 11 and 12.
     */
    private void addHighEdgeClaim(byte tile) {
        if (tile < 30 && tile % 10 > 2 && this.hand.contains(new Byte((byte)(tile - 1))) && this.hand.contains(new Byte((byte)(tile - 2)))) {
            this.candidates.addElement(new BytePair((byte)6, tile));
        }

    }

    /**
     * The offered tile is the middle of the run. Ranks 2 to 8 keep both neighbours within ranks 1
     * to 9.
     */
    private void addMiddleEdgeClaim(byte tile) {
        if (tile < 30 && tile % 10 > 1 && tile % 10 < 9 && this.hand.contains(new Byte((byte)(tile - 1))) && this.hand.contains(new Byte((byte)(tile + 1)))) {
            this.candidates.addElement(new BytePair((byte)5, tile));
        }

    }

    /**
     * The offered tile starts the run. A rank below 8 keeps tile + 2 at rank 9 or less.
     */
    private void addLowEdgeClaim(byte tile) {
        if (tile < 30 && tile % 10 < 8 && this.hand.contains(new Byte((byte)(tile + 1))) && this.hand.contains(new Byte((byte)(tile + 2)))) {
            this.candidates.addElement(new BytePair((byte)4, tile));
        }

    }

    /**
     * Throws NoSuchElementException when history is empty.
     */
    public byte getLastRecord() {
        return (Byte)this.history.lastElement();
    }

    public BytePair getOpenGroupAt(byte index) {
        return (BytePair)this.openGroups.elementAt(index);
    }

    public byte getOpenGroupCount() {
        return (byte)this.openGroups.size();
    }

    /**
     * Performs one candidate. Kinds 0 to 3 come from findClaims, where Y is a hand or open-group
     * index; kinds 4 to 9 come from collectClaims, where Y is a tile. Concealment is dropped for
     * every kind except 0 and 2, including kinds the switch ignores.
     */
    public void applyAction(BytePair action) {
        this.concealed = this.concealed && (action.getX() == 0 || action.getX() == 2);
        byte index;
        switch (action.getX()) {
            case 0:
                this.lastTurn = (byte)this.history.size();

                // Removes three tiles starting at the index addDrawClaim found, which works only
                // because a sorted hand keeps the copies adjacent. The drawn tile joins them as a
                // kind-8 group.
                for(index = 0; index < 3; ++index) {
                    this.hand.removeElementAt(action.getY());
                }

                this.openGroups.addElement(new BytePair((byte)8, this.drawnTile));
                break;
            case 1:
                // Promotes the kind-7 group at Y to kind 9, using the drawn tile.
                this.lastTurn = (byte)this.history.size();
                ((BytePair)this.openGroups.elementAt(action.getY())).setX((byte)9);
                break;
            case 2:
                this.lastTurn = (byte)this.history.size();
                // The tile is read at index Y before the four removals shift the hand. The index
                // is the first of four adjacent copies, so the hand must be sorted. The drawn tile
                // then replaces them in hand.
                this.openGroups.addElement(new BytePair((byte)8, (Byte)this.hand.elementAt(action.getY())));

                for(index = 0; index < 4; ++index) {
                    this.hand.removeElementAt(action.getY());
                }

                this.hand.addElement(new Byte(this.drawnTile));
                this.sortHand();
                break;
            case 3:
                // Promotes the kind-7 group at Y and moves one matching hand tile into it. The
                // drawn tile then joins hand.
                this.lastTurn = (byte)this.history.size();
                ((BytePair)this.openGroups.elementAt(action.getY())).setX((byte)9);
                this.hand.removeElement(new Byte(((BytePair)this.openGroups.elementAt(action.getY())).getY()));
                this.hand.addElement(new Byte(this.drawnTile));
                this.sortHand();
                break;
            case 4:
                // Removes the two hand tiles that complete a run whose lowest tile is Y. The last
                // hand tile then moves out to drawnTile, and cursor points at it. The claimed
                // BytePair itself becomes the open group. Example: (4, 14) removes 15 and 16.
                this.hand.removeElement(new Byte((byte)(action.getY() + 1)));
                this.hand.removeElement(new Byte((byte)(action.getY() + 2)));
                Byte tile = (Byte)this.hand.lastElement();
                this.hand.removeElement(tile);
                this.claimed = true;
                this.drawnTile = tile;
                this.cursor = (byte)this.hand.size();
                this.openGroups.addElement(action);
                break;
            case 5:
                // Same steps with Y as the middle tile, removing Y - 1 and Y + 1.
                this.hand.removeElement(new Byte((byte)(action.getY() - 1)));
                this.hand.removeElement(new Byte((byte)(action.getY() + 1)));
                tile = (Byte)this.hand.lastElement();
                this.hand.removeElement(tile);
                this.claimed = true;
                this.drawnTile = tile;
                this.cursor = (byte)this.hand.size();
                this.openGroups.addElement(action);
                break;
            case 6:
                // Same steps with Y as the highest tile, removing Y - 1 and Y - 2.
                this.hand.removeElement(new Byte((byte)(action.getY() - 1)));
                this.hand.removeElement(new Byte((byte)(action.getY() - 2)));
                tile = (Byte)this.hand.lastElement();
                this.hand.removeElement(tile);
                this.claimed = true;
                this.drawnTile = tile;
                this.cursor = (byte)this.hand.size();
                this.openGroups.addElement(action);
                break;
            case 7:
                // Same steps for two identical tiles, removing two copies of Y.
                this.hand.removeElement(new Byte(action.getY()));
                this.hand.removeElement(new Byte(action.getY()));
                tile = (Byte)this.hand.lastElement();
                this.hand.removeElement(tile);
                this.claimed = true;
                this.drawnTile = tile;
                this.cursor = (byte)this.hand.size();
                this.openGroups.addElement(action);
                break;
            // Kinds 8, 10, 11 and any unlisted kind change only the concealment flag.
            case 8:
            case 10:
            case 11:
            default:
                break;
            case 9:
                // Removes three copies to pair with the offered tile. drawnTile is left unchanged,
                // and cursor moves to the drawn-tile slot.
                for(index = 0; index < 3; ++index) {
                    this.hand.removeElement(new Byte(action.getY()));
                }

                this.openGroups.addElement(action);
                this.cursor = (byte)this.hand.size();
        }

    }

    public byte getCandidateCount() {
        return (byte)this.candidates.size();
    }

    public BytePair getFirstCandidate() {
        return (BytePair)this.candidates.firstElement();
    }

    /**
     * Moves the head to the tail so that repeated calls cycle getFirstCandidate through the list.
     * An empty list throws NoSuchElementException.
     */
    public void rotateCandidatesForward() {
        Object item = this.candidates.firstElement();
        this.candidates.removeElement(item);
        this.candidates.addElement(item);
    }

    /**
     * Moves the tail to the head, undoing one forward rotation.
     */
    public void rotateCandidatesBack() {
        Object item = this.candidates.lastElement();
        this.candidates.removeElement(item);
        this.candidates.insertElementAt(item, 0);
    }

    /**
     * Sums the hand copies of each listed tile, so a value listed twice is counted twice. Example:
     * list 12, 12 with two 12s in hand gives 4.
     */
    public void countTiles(Vector tiles) {
        this.matchCount = 0;

        for(byte loop = 0; loop < tiles.size(); ++loop) {
            this.matchCount += countOf(this.hand, (Byte)tiles.elementAt(loop));
        }

    }

    public byte getMatchCount() {
        return this.matchCount;
    }

    /**
     * Clears tiles, the split and history, and restores cursor 13. points, seatWind, dealer,
     * declared, claimed, drawnTile and lastTurn keep their values.
     */
    public void reset() {
        this.hand.removeAllElements();
        this.openGroups.removeAllElements();
        this.groups.removeAllElements();
        this.history.removeAllElements();
        this.concealed = true;
        this.ready = false;
        this.cursor = 13;
        this.matchCount = 0;
    }

    public void clearDeclared() {
        this.declared = false;
    }

    public boolean isDeclared() {
        return this.declared;
    }

    public void markDeclared() {
        this.declared = true;
    }

    public boolean isConcealed() {
        return this.concealed;
    }

    public byte getDiscardIndex() {
        return this.discardIndex;
    }

    /**
     * Greedily splits hand plus drawnTile from the low end, trying a run, then three identical
     * tiles, then two. It sets aside the lowest tile when none fits. The highest set-aside tile is
     * the suggested discard. Leaves its split in groups.
     */
    public void computeDiscardIndex() {
        Vector tiles = this.copyVector(this.hand);
        tiles.addElement(new Byte(this.drawnTile));
        this.sortTiles(tiles);
        this.groups.removeAllElements();
        Vector rest = new Vector();

        while(tiles.size() != 0) {
            // The take helpers need exact counts, so four copies of the lowest tile are neither a
            // triplet nor a pair. One copy is then set aside unless a run takes it.
            if (!this.takeSequenceFirst(tiles) && !this.takeTripletFirst(tiles) && !this.takePairFirst(tiles)) {
                Object out = tiles.firstElement();
                rest.addElement(out);
                tiles.removeElement(out);
            }
        }

        this.discardIndex = (byte)this.hand.size();
        // discardIndex stays hand.size(), the drawn-tile slot of cursor, when nothing is set aside
        // or the highest set-aside tile equals drawnTile. Otherwise it becomes that tile's first
        // index in hand. Example: set-aside 19 and 35 with drawnTile 35 keeps hand.size().
        if (rest.size() != 0) {
            Byte last = (Byte)rest.lastElement();
            if (last != this.drawnTile) {
                this.discardIndex = (byte)this.hand.indexOf(last);
            }
        }

    }

    public byte getHistoryAt(byte i) {
        return (Byte)this.history.elementAt(i);
    }

    public byte getHistorySize() {
        return (byte)this.history.size();
    }

    /**
     * At the drawn-tile slot the drawn tile itself is discarded. Otherwise the selected hand tile
     * leaves, and the drawn tile takes its place with hand re-sorted. drawnTile keeps its old
     * value either way.
     */
    public void recordDiscard() {
        this.claimed = false;
        Object tile = null;
        if (this.cursor == this.hand.size()) {
            tile = new Byte(this.drawnTile);
        } else {
            tile = this.hand.elementAt(this.cursor);
            this.hand.removeElement(tile);
            this.hand.addElement(new Byte(this.drawnTile));
            this.sortTiles(this.hand);
        }

        this.history.addElement(tile);
    }

    public void setReady() {
        this.ready = true;
    }

    public boolean isReady() {
        return this.ready;
    }

    /**
     * Tests hand without drawnTile, trying lowest- or highest-tile-first with runs or identical
     * groups first. Succeeds when any attempt leaves a waiting shape. hand is not sorted here, so
     * it must already be ascending. groups ends up holding the last attempt made.
     */
    public boolean isOneTileShort() {
        Vector tiles = this.copyVector(this.hand);
        return this.shortLowSequenceFirst(tiles) || this.shortLowTripletFirst(tiles) || this.shortHighSequenceFirst(tiles) || this.shortHighTripletFirst(tiles);
    }

    private boolean shortHighTripletFirst(Vector tiles) {
        this.groups.removeAllElements();
        Vector rest = this.copyVector(tiles);
        Vector singles = new Vector();
        // pairCount grows by 2 per pair, the unit checkFinalGroups expects. The loop stops once
        // three singles are set aside, which is too many for any shape it accepts.
        byte pairCount = 0;

        while (singles.size() < 3 && rest.size() != 0) {
            if (!this.takeTripletLast(rest)) {
                if (this.takePairLast(rest)) {
                    pairCount = (byte)(pairCount + 2);
                    continue;
                }

                if (!this.takeSequenceLast(rest)) {
                    Object tile = rest.lastElement();
                    singles.addElement(tile);
                    rest.removeElement(tile);
                }
            }
        }

        return this.checkFinalGroups(singles, pairCount);
    }

    /**
     * Works from the highest tile, trying a run before identical groups.
     */
    private boolean shortHighSequenceFirst(Vector tiles) {
        this.groups.removeAllElements();
        Vector rest = this.copyVector(tiles);
        Vector singles = new Vector();
        byte pairCount = 0;

        while (singles.size() < 3 && rest.size() != 0) {
            if (!this.takeSequenceLast(rest) && !this.takeTripletLast(rest)) {
                if (this.takePairLast(rest)) {
                    pairCount = (byte)(pairCount + 2);
                    continue;
                }

                Object tile = rest.lastElement();
                singles.addElement(tile);
                rest.removeElement(tile);
            }
        }

        return this.checkFinalGroups(singles, pairCount);
    }

    /**
     * Works from the lowest tile, trying identical groups before a run.
     */
    private boolean shortLowTripletFirst(Vector tiles) {
        this.groups.removeAllElements();
        Vector rest = this.copyVector(tiles);
        Vector singles = new Vector();
        byte pairCount = 0;

        while (singles.size() < 3 && rest.size() != 0) {
            if (!this.takeTripletFirst(rest)) {
                if (this.takePairFirst(rest)) {
                    pairCount = (byte)(pairCount + 2);
                    continue;
                }

                if (!this.takeSequenceFirst(rest)) {
                    Object tile = rest.firstElement();
                    singles.addElement(tile);
                    rest.removeElement(tile);
                }
            }
        }

        return this.checkFinalGroups(singles, pairCount);
    }

    /**
     * Works from the lowest tile, trying a run before identical groups.
     */
    private boolean shortLowSequenceFirst(Vector tiles) {
        this.groups.removeAllElements();
        Vector rest = this.copyVector(tiles);
        Vector singles = new Vector();
        byte pairCount = 0;

        while (singles.size() < 3 && rest.size() != 0) {
            if (!this.takeSequenceFirst(rest) && !this.takeTripletFirst(rest)) {
                if (this.takePairFirst(rest)) {
                    pairCount = (byte)(pairCount + 2);
                    continue;
                }

                Object tile = rest.firstElement();
                singles.addElement(tile);
                rest.removeElement(tile);
            }
        }

        return this.checkFinalGroups(singles, pairCount);
    }

    // Checks whether the tiles left over after grouping leave the hand one tile short of complete.
    private boolean checkFinalGroups(Vector remaining, byte pairValue) {
        this.sortTiles(remaining);
        boolean ok = false;
        // pairValue is twice the pair count. 12 means six pairs, which passes whatever remains. 4
        // with nothing left means two pairs, and either can become the set.
        if (pairValue != 12 && (pairValue != 4 || remaining.size() != 0)) {
            // One pair plus two suited tiles that are adjacent or one apart. 23 and 24, or 23 and
            // 25, pass; 19 and 20 fail because a rank-9 tile cannot start an adjacent pair and 21
            // is not 20.
            if (remaining.size() == 2 && pairValue == 2) {
                byte first = (Byte)remaining.firstElement();
                byte last = (Byte)remaining.lastElement();
                ok = first < 30 && (first % 10 != 9 && first + 1 == last || first % 10 < 8 && first + 2 == last);
            } else if (remaining.size() == 1 && pairValue == 0) {
                ok = true;
            }
        } else {
            ok = true;
        }

        return ok;
    }

    public boolean isClaimed() {
        return this.claimed;
    }

    /**
     * Cycles through hand.size() + 1 slots, wrapping from the drawn-tile slot to 0. Example with
     * 13 hand tiles: 12, 13, 0.
     */
    public void advanceCursor() {
        this.cursor = this.cursor != this.hand.size() ? (byte)(this.cursor + 1) : 0;
    }

    /**
     * Steps backwards, wrapping from 0 to the drawn-tile slot.
     */
    public void retreatCursor() {
        this.cursor = this.cursor != 0 ? (byte)(this.cursor - 1) : (byte)this.hand.size();
    }

    /**
     * Lists the actions available with the drawn tile, in kind order 0, 1, 2, 3, with Y as an
     * index rather than a tile. Replaces candidates.
     */
    public boolean findClaims() {
        this.candidates = new Vector();
        this.addDrawClaim();
        this.addExistingClaim();
        this.addConcealedQuadClaim();
        this.addQuadClaim();
        return this.candidates.size() != 0;
    }

    /**
     * A kind-7 open group whose tile is still in hand offers kind 3, with the group's index.
     */
    private void addQuadClaim() {
        for(byte loop = 0; loop < this.openGroups.size(); ++loop) {
            BytePair test = (BytePair)this.openGroups.elementAt(loop);
            if (test.getX() == 7 && this.hand.contains(new Byte(test.getY()))) {
                this.candidates.addElement(new BytePair((byte)3, loop));
            }
        }

    }

    /**
     * Walks a copy, dropping the front value on each pass. Four copies yield kind 2 with the index
     * of the first copy in hand. The walk stops when three or fewer tiles remain, because four
     * copies no longer fit.
     */
    private void addConcealedQuadClaim() {
        Vector rest = this.copyVector(this.hand);

        while(rest.size() > 3) {
            Byte tile = (Byte)rest.firstElement();
            if (countOf(rest, tile) == 4) {
                for(byte count = 0; count < 4; ++count) {
                    rest.removeElement(tile);
                }

                this.candidates.addElement(new BytePair((byte)2, (byte)this.hand.indexOf(tile)));
            } else {
                // removeElement drops one copy, so a value with two or three copies comes to the
                // front again and is recounted until it is gone.
                rest.removeElement(tile);
            }
        }

    }

    /**
     * A kind-7 group whose tile is the drawn tile offers kind 1, with the group's index.
     */
    private void addExistingClaim() {
        for(byte counter = 0; counter < this.openGroups.size(); ++counter) {
            BytePair bp = (BytePair)this.openGroups.elementAt(counter);
            if (bp.getX() == 7 && bp.getY() == this.drawnTile) {
                this.candidates.addElement(new BytePair((byte)1, counter));
            }
        }

    }

    /**
     * Three hand copies of the drawn tile offer kind 0, with the index of the first copy.
     */
    private void addDrawClaim() {
        Byte tile = new Byte(this.drawnTile);
        if (countOf(this.hand, tile) == 3) {
            this.candidates.addElement(new BytePair((byte)0, (byte)this.hand.indexOf(tile)));
        }

    }

    /**
     * The flag the constructor sets for seat wind 0 and setDealer moves; isEastSeat is derived
     * from seatWind alone instead.
     */
    public boolean getDealer() {
        return this.dealer;
    }

    public byte getCursor() {
        return this.cursor;
    }

    public byte getDrawnTile() {
        return this.drawnTile;
    }

    /**
     * Takes tile as drawnTile, selects its slot and marks the hand claimed before testing. These
     * changes remain even when the test fails.
     */
    public boolean tryWinWithDraw(byte tile) {
        this.claimed = true;
        this.drawnTile = tile;
        this.cursor = (byte)this.hand.size();
        return this.isWinningDraw(this.drawnTile);
    }

    /**
     * Adds tile to a sorted copy of hand and tries four greedy orders. The || operator stops at
     * the first success, so groups then holds that successful split for the pattern checks. hand
     * and drawnTile are not changed.
     */
    public boolean isWinningDraw(byte tile) {
        Vector tiles = this.copyVector(this.hand);
        tiles.addElement(new Byte(tile));
        this.sortTiles(tiles);
        return this.winsLowSequenceFirst(tiles) || this.winsLowTripletFirst(tiles) || this.winsHighSequenceFirst(tiles) || this.winsHighTripletFirst(tiles);
    }

    /**
     * Works from the highest tile, trying three identical tiles, then two, then a run. The first
     * tile that fits none ends the attempt as a failure, since singles becomes 1.
     */
    private boolean winsHighTripletFirst(Vector tiles) {
        this.groups.removeAllElements();
        Vector rest = this.copyVector(tiles);
        byte singles = 0;
        byte pairCount = 0;

        while (singles == 0 && rest.size() != 0) {
            if (!this.takeTripletLast(rest)) {
                if (this.takePairLast(rest)) {
                    pairCount = (byte)(pairCount + 2);
                    continue;
                }

                if (!this.takeSequenceLast(rest)) {
                    ++singles;
                }
            }
        }

        return this.isValidPattern(singles, pairCount);
    }

    /**
     * Works from the highest tile, trying a run before identical groups.
     */
    private boolean winsHighSequenceFirst(Vector tiles) {
        this.groups.removeAllElements();
        Vector rest = this.copyVector(tiles);
        byte singles = 0;
        byte pairCount = 0;

        while (singles == 0 && rest.size() != 0) {
            if (!this.takeSequenceLast(rest) && !this.takeTripletLast(rest)) {
                if (this.takePairLast(rest)) {
                    pairCount = (byte)(pairCount + 2);
                    continue;
                }

                ++singles;
            }
        }

        return this.isValidPattern(singles, pairCount);
    }

    /**
     * Takes exactly two copies of the highest tile; three or four copies do not qualify.
     */
    private boolean takePairLast(Vector tiles) {
        Byte last = (Byte)tiles.lastElement();
        boolean ok = false;
        if (countOf(tiles, last) == 2) {
            ok = true;

            for(byte count = 0; count < 2; ++count) {
                tiles.removeElement(last);
            }

            this.groups.addElement(new BytePair((byte)12, last));
        }

        return ok;
    }

    /**
     * Takes exactly three copies of the highest tile.
     */
    private boolean takeTripletLast(Vector tiles) {
        Byte last = (Byte)tiles.lastElement();
        boolean ok = false;
        if (countOf(tiles, last) == 3) {
            ok = true;

            for(byte count = 0; count < 3; ++count) {
                tiles.removeElement(last);
            }

            this.groups.addElement(new BytePair((byte)11, last));
        }

        return ok;
    }

    /**
     * Treats the highest tile as the top of a run and needs high - 1 and high - 2 anywhere in
     * tiles. One copy of each is removed, and the group is keyed by its lowest tile. Example: 14,
     * 15, 16 gives (10, 14).
     */
    private boolean takeSequenceLast(Vector tiles) {
        Byte high = (Byte)tiles.lastElement();
        boolean ok = false;
        if (high <= 30) {
            Byte mid = new Byte((byte)(high - 1));
            Byte low = new Byte((byte)(high - 2));
            if (tiles.contains(mid) && tiles.contains(low)) {
                ok = true;
                tiles.removeElement(low);
                tiles.removeElement(mid);
                tiles.removeElement(high);
                this.groups.addElement(new BytePair((byte)10, low));
            }
        }

        return ok;
    }

    /**
     * Works from the lowest tile, trying three identical tiles, then two, then a run. A tile that
     * fits none ends the attempt as a failure.
     */
    private boolean winsLowTripletFirst(Vector tiles) {
        this.groups.removeAllElements();
        Vector rest = this.copyVector(tiles);
        byte singles = 0;
        byte pairCount = 0;

        while (singles == 0 && rest.size() != 0) {
            if (!this.takeTripletFirst(rest)) {
                if (this.takePairFirst(rest)) {
                    pairCount = (byte)(pairCount + 2);
                    continue;
                }

                if (!this.takeSequenceFirst(rest)) {
                    ++singles;
                }
            }
        }

        return this.isValidPattern(singles, pairCount);
    }

    /**
     * Works from the lowest tile, trying a run before identical groups.
     */
    private boolean winsLowSequenceFirst(Vector tiles) {
        this.groups.removeAllElements();
        Vector rest = this.copyVector(tiles);
        byte singles = 0;
        byte pairCount = 0;

        while (singles == 0 && rest.size() != 0) {
            if (!this.takeSequenceFirst(rest) && !this.takeTripletFirst(rest)) {
                if (this.takePairFirst(rest)) {
                    pairCount = (byte)(pairCount + 2);
                    continue;
                }

                ++singles;
            }
        }

        return this.isValidPattern(singles, pairCount);
    }

    // A complete hand leaves no single tiles and holds either one pair or seven pairs.
    private boolean isValidPattern(byte singles, byte pairs) {
        return singles == 0 && (pairs == 2 || pairs == 14);
    }

    /**
     * Takes exactly two copies of the lowest tile.
     */
    private boolean takePairFirst(Vector tiles) {
        Byte first = (Byte)tiles.firstElement();
        boolean ok = false;
        if (countOf(tiles, first) == 2) {
            ok = true;

            for(byte count = 0; count < 2; ++count) {
                tiles.removeElement(first);
            }

            this.groups.addElement(new BytePair((byte)12, first));
        }

        return ok;
    }

    /**
     * Takes exactly three copies of the lowest tile.
     */
    private boolean takeTripletFirst(Vector tiles) {
        Byte first = (Byte)tiles.firstElement();
        boolean ok = false;
        if (countOf(tiles, first) == 3) {
            ok = true;

            for(byte count = 0; count < 3; ++count) {
                tiles.removeElement(first);
            }

            this.groups.addElement(new BytePair((byte)11, first));
        }

        return ok;
    }

    /**
     * Compares unboxed values, so separate Byte objects with equal values all count. The count is
     * a byte.
     */
    private byte countOf(Vector tiles, Byte target) {
        byte count = 0;

        for(byte loop = 0; loop < tiles.size(); ++loop) {
            if (((Byte)tiles.elementAt(loop)).byteValue() == target) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Treats the lowest tile as the start of a run and needs low + 1 and low + 2 anywhere in
     * tiles. One copy of each is removed. Example: 12, 13, 14 gives (10, 12).
     */
    private boolean takeSequenceFirst(Vector tiles) {
        Byte low = (Byte)tiles.firstElement();
        boolean ok = false;
        if (low <= 30) {
            Byte mid = new Byte((byte)(low + 1));
            Byte high = new Byte((byte)(low + 2));
            if (tiles.contains(mid) && tiles.contains(high)) {
                ok = true;
                tiles.removeElement(low);
                tiles.removeElement(mid);
                tiles.removeElement(high);
                this.groups.addElement(new BytePair((byte)10, low));
            }
        }

        return ok;
    }

    /**
     * Builds a new Vector holding the same element references, so removals on the copy leave
     * source intact.
     */
    private Vector copyVector(Vector source) {
        Vector result = new Vector();

        for(byte loop = 0; loop < source.size(); ++loop) {
            result.addElement(source.elementAt(loop));
        }

        return result;
    }

    public void sortHand() {
        this.sortTiles(this.hand);
    }

    /**
     * Sorts a byte array into ascending order with pairwise swaps, then refills the same Vector in
     * place, so every holder of the reference sees the new order.
     */
    private void sortTiles(Vector tiles) {
        byte val[] = new byte[tiles.size()];

        byte trackMin;
        for(trackMin = 0; trackMin < val.length; ++trackMin) {
            val[trackMin] = (Byte)tiles.elementAt(trackMin);
        }

        for(trackMin = 0; trackMin < val.length - 1; ++trackMin) {
            for(byte check = (byte)(trackMin + 1); check < val.length; ++check) {
                if (val[trackMin] > val[check]) {
                    byte stage;
                    stage = val[trackMin];
                    val[trackMin] = val[check];
                    val[check] = stage;
                }
            }
        }

        tiles.removeAllElements();

        for(trackMin = 0; trackMin < val.length; ++trackMin) {
            tiles.addElement(new Byte(val[trackMin]));
        }

    }

    /**
     * Appends without sorting. Call sortHand before code that depends on order.
     */
    public void addTile(byte value) {
        this.hand.addElement(new Byte(value));
    }

    public byte getTileAt(byte pos) {
        return (Byte)this.hand.elementAt(pos);
    }

    public int getTileCount() {
        return this.hand.size();
    }

    /**
     * Appends in the given order without sorting, as addTile does.
     */
    public void addTiles(byte[] values) {
        for(byte loop = 0; loop < values.length; ++loop) {
            this.hand.addElement(new Byte(values[loop]));
        }

    }

    public byte getSeatWind() {
        return this.seatWind;
    }
}
