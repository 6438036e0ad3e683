/**
 * Base state for a game object: a position, a size, alive and state flags, and a counter. The
 * counter cycles through updateCounter. collidesWith and collidesWithRect test overlap with boxes
 * whose edges are pulled in by 2 pixels. Two static fields hold the shared screen and map renderer
 * for all entities.
 */
public abstract class Entity
{
  public int posX;
  public int posY;
  public int width;
  public int height;
  public boolean alive;
  public int counter;
  public int extra;
  public int state;
  public static GameScreen2 canvas;
  public static MapRenderer assets;
  
  /**
   * The counter runs from its value up to limit and then resets, so each cycle is limit+1 calls
   * long; with limit 3 it goes 0,1,2,3,0.
   */
  public void updateCounter(int limit)
  {
    if (counter >= limit) {
      resetCounter();
    } else {
      incrementCounter();
    }
  }
  
  public void incrementCounter() {
    counter += 1;
  }
  
  public void resetCounter() {
    counter = 0;
  }
  
  public void setStateTwo() {
    state = 2;
  }
  
  public void setStateOne() {
    state = 1;
  }
  
  public void setStateThree() {
    state = 3;
  }
  
  public void setStateFour() {
    state = 4;
  }
  
  public void moveX(int deltaX) {
    posX += deltaX;
  }
  
  public void moveY(int deltaY) {
    posY += deltaY;
  }
  
  public void markAlive() {
    alive = true;
  }
  
  public void markDead() {
    alive = false;
  }
  
  /**
   * posY is the bottom edge, so a box covers posY-height to posY. Each edge is inset by 2 pixels,
   * so boxes that only touch do not collide.
   */
  public boolean collidesWith(Entity other) {
    return (posX + width - 2 > other.posX) && (posX < other.posX + other.width - 2) && (posY - height + 2 < other.posY) && 
    
      (posY > other.posY - other.height + 2);
  }
  
  /**
   * Here the rectangle spans ry to ry+rh downward. Only its right edge and its top edge get the
   * 2-pixel inset.
   */
  public boolean collidesWithRect(int rx, int ry, int rw, int rh) {
    return (posX + width - 2 > rx) && (posX < rx + rw - 2) && (posY - height + 2 < ry + rh) && 
      (posY > ry + 2);
  }
}
