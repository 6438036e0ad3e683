/*
 * Wraps a Vector with indexed get, append, remove-by-index and clear; the static screen field is
 * shared by all subclasses and set by GameScreen2's constructor.
 */
import java.util.Vector;

public class ObjectList {
   private Vector items;
   public static GameScreen2 screen;

   public ObjectList() {
      this.items = new Vector();
   }

   public int size() {
      return this.items.size();
   }

   public Object get(int index) {
      return this.items.elementAt(index);
   }

   public void clear() {
      this.items.removeAllElements();
   }

   public void removeAt(int index) {
      this.items.removeElementAt(index);
   }

   public void add(Object item) {
      this.items.addElement(item);
   }

   /**
    * Returns the backing Vector itself.
    */
   public Vector getItems() {
      return this.items;
   }
}
