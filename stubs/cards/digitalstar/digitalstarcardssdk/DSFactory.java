// Stand-in for the DigitalStar cards SDK (not served): hands out its one DSCards.
package cards.digitalstar.digitalstarcardssdk;

public class DSFactory {
    private static final DSCards sCards = new DSCards();

    public static DSCards getDSCards() {
        return sCards;
    }
}
