/*
 * Holds one track point as a LatLonAlt position plus a visibility flag. The constructor sets both,
 * and separate getters and setters read or replace each one. No validation is done, so either
 * value can be changed at any time after construction.
 */
package sil.satorbit.utilities;

/* ************************************************************************************************************ */
/**
 * This class represents a point in the track of a sat.
 */
/* ************************************************************************************************************ */
public class TrackPoint 
{
  /* ********************************************************************************************************** */
  /** position lat-lon-alt of the sat track */
  /* ********************************************************************************************************** */
  private LatLonAlt coord;
  
  /* ********************************************************************************************************** */
  /** visible or not */
  /* ********************************************************************************************************** */
  boolean pointVisible = false;
  
  /* ********************************************************************************************************** */
  /**
   * constructor
   * 
   * @param coord position in lat-lon-alt
   * @param visible visible or not
   */
  /* ********************************************************************************************************** */
  public TrackPoint(LatLonAlt coord, boolean visible)
  {
    // Stores the given reference, not a copy, so later changes to that LatLonAlt object show
    // through here; null is accepted unchecked.
    this.coord = coord;
    // Always overwrites the field's false default, so the flag reflects the constructor argument.
    pointVisible = visible;
  }

  /* ********************************************************************************************************** */
  /**
   * Getter
   * 
   * @return LatLonAlt
   */
  /* ********************************************************************************************************** */
  public LatLonAlt getCoord()
  {
    // Returns the stored reference itself, so callers that change it change this point.
    return coord;
  }

  /* ********************************************************************************************************** */
  /**
   * Setter.
   * 
   * @param coord LatLonAlt
   */
  /* ********************************************************************************************************** */
  public void setCoord( LatLonAlt coord )
  {
    // Replaces the position reference; the visibility flag is left unchanged.
    this.coord = coord;
  }

  /* ********************************************************************************************************** */
  /**
   * Is visible.
   *
   * @return boolean
   */
  /* ********************************************************************************************************** */
  public boolean isPointVisibile()
  {
    // Reports the flag last set by the constructor or setPointVisibile.
    return pointVisible;
  }

  /* ********************************************************************************************************** */
  /**
   * Setter.
   * 
   * @param visible boolean
   */
  /* ********************************************************************************************************** */
  public void setPointVisibile( boolean visible )
  {
    // Changes only the flag; the position is untouched.
    this.pointVisible = visible;
  }
}
