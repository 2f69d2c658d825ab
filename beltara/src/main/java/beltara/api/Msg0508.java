package beltara.api;

/**
 * This class holds the IMU data received from the network.
 *
 */
public class Msg0508 {

  // System time of the update.
  private double systemTime;

  // (Transformed) Acceleration data. Format: (X, Y, Z) in units of m/s^2.
  private double[] acceleration;

  // (Transformed) Rotation rate (rate of change of orientation). Format (X, Y, Z)
  // in units of deg/s.
  private double[] rotationRate;

  /**
   * Initiates the Msg0508 object by initiating the aggregated objects acceleration and rotationRate.
   */
  public Msg0508() {
    // Starting with zero arrays means the getters never return null after this constructor.
    acceleration = new double[3];
    rotationRate = new double[3];
  }

  /**
   * Creates an Msg0508 packet from the given arguments.
   * @param _sysTime
   * @param _accel
   * @param _rotate
   */
  public Msg0508(double _sysTime, double[] _accel, double[] _rotate) {
    systemTime = _sysTime;
    // Arrays are kept by reference, and their length is not checked. Null is accepted.
    acceleration = _accel;
    rotationRate = _rotate;
  }

  /**
   * Creates an Msg0508 packet from the given arguments.
   * @param _sysTime
   * @param _accelX
   * @param _accelY
   * @param _accelZ
   * @param _rotateX
   * @param _rotateY
   * @param _rotateZ
   */
  public Msg0508(double _sysTime, double _accelX, double _accelY, double _accelZ, double _rotateX, double _rotateY,
      double _rotateZ) {
    systemTime = _sysTime;
    // Fresh arrays are built in X, Y, Z order.
    acceleration = new double[] { _accelX, _accelY, _accelZ };
    rotationRate = new double[] { _rotateX, _rotateY, _rotateZ };
  }

  // ----------------------------------------------------------------------------------------------------------------
  // Getters
  // ----------------------------------------------------------------------------------------------------------------

  public double getSystemTime() {
    return systemTime;
  }

  public double[] getAcceleration() {
    // This returns the internal array, so writes to it change this object.
    return acceleration;
  }

  public double[] getRotationRate() {
    return rotationRate;
  }

  // ----------------------------------------------------------------------------------------------------------------
  // Setters
  // ----------------------------------------------------------------------------------------------------------------

  public void setSystemTime(double _sysTime) {
    systemTime = _sysTime;
  }

  /**
   * Sets the acceleration.
   * @param _accel
   */
  public void setAcceleration(double[] _accel) {
    // Any array is accepted, including null or a wrong length.
    acceleration = _accel;
  }

  /**
   * Sets the acceleration by setting the acceleration array.
   * @param _accelX
   * @param _accelY
   * @param _accelZ
   */
  public void setAcceleration(double _accelX, double _accelY, double _accelZ) {
    // This replaces the array instead of writing into it. An array returned earlier keeps the old
    // values.
    acceleration = new double[] { _accelX, _accelY, _accelZ };
  }

  /**
   * Sets the rotation rate.
   * @param _rotate
   */
  public void setRotationRate(double[] _rotate) {
    rotationRate = _rotate;
  }

  /**
   * Sets the rotation rate by setting the rotation rate array.
   * @param _rotateX
   * @param _rotateY
   * @param _rotateZ
   */
  public void setRotationRate(double _rotateX, double _rotateY, double _rotateZ) {
    // This replaces the array, so arrays returned earlier by getRotationRate no longer track this
    // object.
    rotationRate = new double[] { _rotateX, _rotateY, _rotateZ };
  }
}
