import java.util.Vector;

/**
 * A thin Vector wrapper. Its static screen is set by GameScreen2 so subclasses can reach the game.
 */
public class ObjectList {
   private Vector items;
   public static GameScreen2 screen;

   public ObjectList() {
      this.items = new Vector();
   }

   public int size() {
      return this.items.size();
   }

   public Object get(int var1) {
      return this.items.elementAt(var1);
   }

   public void clear() {
      this.items.removeAllElements();
   }

   public void removeAt(int var1) {
      this.items.removeElementAt(var1);
   }

   public void add(Object var1) {
      this.items.addElement(var1);
   }

   /**
    * The live Vector itself is returned, so callers share its contents.
    */
   public Vector getItems() {
      return this.items;
   }
}
