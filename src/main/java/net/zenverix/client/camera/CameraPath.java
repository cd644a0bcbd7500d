/*
 * Drives a scripted camera fly-through. The constructor picks one of four start regions at random,
 * and each call to advance moves the client's camera one frame along a list of waypoint records.
 * Positions and angles are kept as doubles in this object, and applyToClient copies them,
 * truncated, into the client's camera fields. reset must run before advance, and the constructor
 * does this, so the first record becomes the starting pose and advance begins at the second.
 * Marker records, and the end of a looping path, reload regions through the client instead of
 * moving the camera.
 */
package net.zenverix.client.camera;

import net.zenverix.client.Client;

public class CameraPath
{
    
    /**
     * Flat list of six-int records: x, y, z, yaw, pitch, then a frame count. A frame count of
     * Integer.MIN_VALUE instead makes the first three ints a region X, region Y and plane to
     * switch to.
     */
    private int[] waypoints;
    private Client client;
    /**
     * Frames left in the current segment; advance reads the next record once this drops below 1.
     */
    private int stepFrames;
    private double posX;
    private double posY;
    private double posZ;
    /**
     * Per-frame increments, set to the segment's delta divided by its frame count.
     */
    private double velX;
    private double velY;
    private double velZ;
    private double yaw;
    private double yawVel;
    private double pitch;
    private double pitchVel;
    /**
     * When true, running past the last record restarts at record 0 in the region given by regionX,
     * regionY and level.
     */
    private boolean looping;
    private int waypointIndex;
    /**
     * Region and plane the path belongs to; advance reloads them when a looping path wraps.
     */
    public int regionX;
    public int regionY;
    public int level;
    
    public CameraPath(Client client)
    {
        // randomUpTo(3) yields 0 to 3, so each of the four cases below is reachable.
        int choice = randomUpTo(3);
        this.client = client;

        switch (choice)
        {
            case 1:
                {
                    this.regionX = 401;
                    this.regionY = 424;
                    this.level = 0;
                    this.looping = false;
                    // Eight records. Entries 5, 11, 17 and 23 stay at the default 0, and the later
                    // frame entries are set to 0 explicitly, so every segment gets a duration
                    // computed from its distance.
                    int[] path = new int[48];
                    path[0] = 6711;
                    path[1] = 5920;
                    path[2] = -1901;
                    path[3] = 2032;
                    path[4] = 383;
                    path[6] = 6597;
                    path[7] = 7213;
                    path[8] = -665;
                    path[9] = 2034;
                    path[10] = 128;
                    path[12] = 6454;
                    path[13] = 8791;
                    path[14] = -715;
                    path[15] = 1983;
                    path[16] = 133;
                    path[18] = 6452;
                    path[19] = 9108;
                    path[20] = -1017;
                    path[21] = 1951;
                    path[22] = 208;
                    path[24] = 6131;
                    path[25] = 10220;
                    path[26] = -1420;
                    path[27] = 1794;
                    path[28] = 288;
                    path[29] = 0;
                    path[30] = 6135;
                    path[31] = 11541;
                    path[32] = -1420;
                    path[33] = 1277;
                    path[34] = 288;
                    path[35] = 0;
                    path[36] = 7432;
                    path[37] = 11543;
                    path[38] = -1420;
                    path[39] = 772;
                    path[40] = 288;
                    path[41] = 0;
                    path[42] = 7440;
                    path[43] = 10224;
                    path[44] = -1420;
                    path[45] = 256;
                    path[46] = 288;
                    path[47] = 0;
                    this.waypoints = path;
                    break;
                }

            case 2:
                this.regionX = 375;
                this.regionY = 422;
                this.level = 0;
                this.looping = true;
                // With an empty list, reset returns before placing the camera and advance finds no
                // records, so with looping set each advance call goes straight to the wrap branch
                // and reloads the region.
                this.waypoints = new int[0];
                break;

            case 3:
                this.regionX = 209;
                this.regionY = 709;
                this.level = 0;
                this.looping = false;
                // Non-looping with no records, so every advance call returns at once.
                this.waypoints = new int[0];
                break;

            case 0:
                this.regionX = 265;
                this.regionY = 489;
                this.level = 0;
                this.looping = false;
                this.waypoints = new int[0];
                break;
        }

        // Places the camera at record 0 and points advance at record 1.
        this.reset();
    }
    
    /**
     * Moves the camera by one frame. The loop consumes records until one yields a positive frame
     * count, so a finished segment hands over to the next within the same call and no frame is
     * spent idle. A marker record ends the call without moving.
     */
    public void advance()
    {
        while (this.stepFrames < 1)
        {
            int waypointCount = this.waypoints.length / 6;
            if (this.waypointIndex < 0 || this.waypointIndex >= waypointCount)
            {
                // A non-looping path stops here, leaving the camera at its last applied pose.
                if (!this.looping)
                {
                    return;
                }

                // Restarting at record 0 rather than 1 means the next segment glides from the
                // current pose back to the start pose instead of jumping there.
                this.waypointIndex = 0;
                this.stepFrames = 0;
                if (this.client.plane != this.level)
                {
                    this.client.plane = this.level;
                }

                if (this.client.regionX != this.regionX || this.client.regionY != this.regionY)
                {
                    this.client.loadRegion(this.regionX, this.regionY);
                }

                this.client.refreshRegion();
                return;
            }

            // index*2 + index*4 = index*6, the start of the record; e.g. index 3 gives 6 + 12 =
            // 18.
            int offset = (this.waypointIndex << 1) + (this.waypointIndex << 2);
            ++this.waypointIndex;
            if (this.waypoints[5 + offset] == Integer.MIN_VALUE)
            {
                // A marker waypoint moves the client to another region instead of the camera.
                this.client.prepareRegionChange();
                if (this.client.plane != this.waypoints[2 + offset])
                {
                    this.client.plane = this.waypoints[2 + offset];
                }

                if (this.client.regionX != this.waypoints[offset] || this.client.regionY != this.waypoints[1 + offset])
                {
                    this.client.loadRegion(this.waypoints[offset], this.waypoints[1 + offset]);
                }

                this.client.refreshRegion();
                // Leaving with stepFrames still below 1 skips the move below, so the next call
                // reads the following record.
                break;
            }
            else
            {
                double deltaX = this.waypoints[offset] - this.posX;
                double deltaY = this.waypoints[1 + offset] - this.posY;
                double deltaZ = this.waypoints[2 + offset] - this.posZ;
                // Target angles are masked into 0..2047 and turned into the signed shortest turn,
                // so going from yaw 2032 to 2034 is +2 and from pitch 383 to 128 is -255.
                double deltaYaw = shortestAngleDouble(this.waypoints[3 + offset] & 2047, this.yaw);
                double deltaPitch = shortestAngleDouble(this.waypoints[4 + offset] & 2047, this.pitch);
                this.stepFrames = this.waypoints[offset + 5];

                if (this.stepFrames < 1)
                {
                    // ~n + 2 equals 1 - n, so a stored 0 gives multiplier 1 and -1 gives 2,
                    // stretching the automatic duration.
                    int multiplier = ~this.stepFrames + 2;
                    // The duration is the fifth-power norm of the five deltas divided by 7.5, then
                    // truncated. The first segment of case 1 has deltas -114, 1293, 1236, 2 and
                    // -255, giving a norm of about 1454 and so about 193 frames.
                    this.stepFrames = toInt(Math.pow(CameraPath.fifthPower(deltaX) + CameraPath.fifthPower(deltaY) + CameraPath.fifthPower(deltaZ) + CameraPath.fifthPower(deltaYaw) + CameraPath.fifthPower(deltaPitch), 0.2D) / 7.5D);
                    if (this.stepFrames < 1)
                    {
                        // Very short moves still take at least one frame, which also keeps the
                        // divisions below away from zero.
                        this.stepFrames = 1;
                    }

                    this.stepFrames *= multiplier;
                }

                this.velX = deltaX / this.stepFrames;
                this.velY = deltaY / this.stepFrames;
                this.velZ = deltaZ / this.stepFrames;
                this.yawVel = deltaYaw / this.stepFrames;
                this.pitchVel = deltaPitch / this.stepFrames;
            }
        }

        if (this.stepFrames > 0)
        {
            this.posX += this.velX;
            this.posY += this.velY;
            this.posZ += this.velZ;
            // Wrapping keeps yaw and pitch in [0, 2048), the same range as the masked targets they
            // are compared against.
            this.yaw = modWrap(this.yaw + this.yawVel, 2048.0D);
            this.pitch = modWrap(this.pitch + this.pitchVel, 2048.0D);
            this.applyToClient();
            --this.stepFrames;
        }

    }
    
    /**
     * Pushes the pose to the client, truncating toward zero and masking angles to 0..2047.
     */
    public void applyToClient()
    {
        this.client.cameraX = toInt(this.posX);
        this.client.cameraY = toInt(this.posY);
        this.client.cameraZ = toInt(this.posZ);
        this.client.cameraYaw = toInt(this.yaw) & 2047;
        this.client.cameraPitch = toInt(this.pitch) & 2047;
    }
    
    /**
     * Returns the path to its start: record 0 is copied straight into the pose and applied, and
     * waypointIndex is set to 1 so the first segment runs toward record 1. With fewer than six
     * ints nothing is placed, and the pose fields keep their values.
     */
    public void reset()
    {
        this.waypointIndex = 1;
        this.stepFrames = 0;

        if (this.waypoints.length < 6)
        {
            return;
        }

        this.posX = this.waypoints[0];
        this.posY = this.waypoints[1];
        this.posZ = this.waypoints[2];
        this.yaw = this.waypoints[3] & 2047;
        this.pitch = this.waypoints[4] & 2047;
        this.applyToClient();
    }
    
    public void onUpdate()
    {
        ;
    }
    
    private static double fifthPower(double value)
    {
        value = Math.abs(value);
        return value * value * value * value * value;
    }
    
    /**
     * Java's % keeps the sign of the dividend, so a negative remainder is shifted up; e.g. -5 with
     * modulus 2048 gives 2043.
     */
    private static double modWrap(double value, double modulus)
    {
        value %= modulus;
        return value < 0.0D ? value + modulus : value;
    }
    
    private static int toInt(double input)
    {
        return (int) input;
    }
    
    /**
     * Returns the signed difference from - to, picking whichever of the direct, +2048 and -2048
     * versions has the smallest magnitude; ties fall back to direct. For from 10 and to 2040, the
     * forward value 18 beats the direct -2030.
     */
    private static double shortestAngleDouble(double from, double to)
    {
        double direct = from - to;
        double forward = 2048.0D - to + from;
        double backward = from - to - 2048.0D;
        double absDirect = Math.abs(direct);
        double absForward = Math.abs(forward);
        double absBackward = Math.abs(backward);
        if (absDirect < absForward && absDirect < absBackward)
        {
            return direct;
        }
        else if (absForward < absDirect && absForward < absBackward)
        {
            return forward;
        }
        else if (absBackward < absDirect && absBackward < absForward)
        {
            return backward;
        }
        else
        {
            return direct;
        }
    }
    
    /**
     * Integer form of shortestAngleDouble, with the same choices and tie rule.
     */
    private static int shortestAngle(int from, int to)
    {
        int direct = from - to;
        int forward = 2048 - to + from;
        int backward = from - to - 2048;
        int absDirect = Math.abs(direct);
        int absForward = Math.abs(forward);
        int absBackward = Math.abs(backward);
        if (absDirect < absForward && absDirect < absBackward)
        {
            return direct;
        }
        else if (absForward < absDirect && absForward < absBackward)
        {
            return forward;
        }
        else if (absBackward < absDirect && absBackward < absForward)
        {
            return backward;
        }
        else
        {
            return direct;
        }
    }
    
    /**
     * Returns 0 to max inclusive with near-equal chances, since Math.random is below 1 and the
     * cast truncates.
     */
    public static int randomUpTo(int max)
    {
        return (int) (Math.random() * (max + 1));
    }
    
    /**
     * Returns 1 - value, the same expression advance uses for its multiplier.
     */
    private static final int negate(int value)
    {
        return ~value + 2;
    }
}
