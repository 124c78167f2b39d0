package telroRo;

/**
 * Anchors are bit flags meant to be OR-ed together. LEFT | TOP gives 5, and both isLeft(5) and
 * isTop(5) are true. NONE matches none of the tests.
 */
public class SwingControlAnchor
{
    // Valeurs possibles pour la sélection de l'ancrage
    public static final int NONE = 0;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int TOP = 4;
    public static final int BOTTOM = 8;

    // Indique si l'ancrage est positionné sur la gauche
    public static boolean isLeft(int anchor)
    {
        return ((anchor & LEFT) == LEFT);
    }

    // Indique si l'ancrage est positionné sur la droite
    public static boolean isRight(int anchor)
    {
        return ((anchor & RIGHT) == RIGHT);
    }

    // Indique si l'ancrage est positionné en haut
    public static boolean isTop(int anchor)
    {
        return ((anchor & TOP) == TOP);
    }

    // Indique si l'ancrage est positionné en bas
    public static boolean isBottom(int anchor)
    {
        return ((anchor & BOTTOM) == BOTTOM);
    }
}
