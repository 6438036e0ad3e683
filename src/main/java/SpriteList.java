/*
 * Holds the live explosions. cullInactive updates each one and drops the dead ones, and
 * drawSprites paints the rest. The spawn methods add a new explosion of a given type at a
 * position.
 */
import javax.microedition.lcdui.Graphics;

public class SpriteList extends ObjectList
{
  public void cullInactive() {
    // i is not advanced after a removal, so the item that takes slot i is updated next.
    for (int i = 0; i < size();) {
      Explosion e = (Explosion)get(i);
      e.update();
      if (!e.alive) {
        removeAt(i);
      } else {
        i++;
      }
    }
  }
  
  public void drawSprites(Graphics g) {
    for (int i = 0; i < size(); i++) {
      ((Explosion)get(i)).paint(g);
    }
  }
  
  /**
   * Clears the list, then reloads the explosion images.
   */
  public void resetAll() {
    clear();
    Explosion.loadImages();
  }
  
  private void addActor(Explosion ex) {
    add(ex);
  }
  

  public void spawnType1(int i, int j)
  {
    addActor(new Explosion(i, j, 1));
  }
  



  public void spawnType3(int i, int j)
  {
    addActor(new Explosion(i, j, 3));
  }
  



  public void spawnType4(int i, int j)
  {
    addActor(new Explosion(i, j, 4));
  }
  


  public void spawnType5(int i, int j)
  {
    addActor(new Explosion(i, j, 5));
  }
}
