package unnamed;

/**
 * Expansion starts from the model's root as read when run, not when constructed.
 */
final class InitialTreeLoader implements Runnable
{
   /** Owner instance. */
   private SampleBrowserPanel owner;

   /**
    * Constructs another instance of the loader object.
    * @param owner The browser panel whose tree is expanded.
    */
   InitialTreeLoader (SampleBrowserPanel owner)
   {
      this.owner = owner;
   }
     
   /**
    * Expands the root node of the owner's tree.
    */
   @Override
   public final void run ()
   {
      owner.expandToNode(owner.sampleModel.getRoot());
   } 
}
