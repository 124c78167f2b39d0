package oblaVex.swingScript;

/**
 * Used to pass a SwingScriptKeywords reference to a function.
 */
public class SwingScriptKeywordsWrapper
{
    /**
     * Lets a callee hand a keyword back through setRef. It is null until set when built with the
     * empty constructor.
     */
    private SwingScriptKeywords ref;

    public SwingScriptKeywordsWrapper()
    {
    }

    public SwingScriptKeywordsWrapper(SwingScriptKeywords ref)
    {
        this.ref = ref;
    }

    public SwingScriptKeywords getRef()
    {
        return ref;
    }

    public void setRef(SwingScriptKeywords ref)
    {
        this.ref = ref;
    }
}
