package jalvatra.tracking;

/**
 * One tracked face: its box as left, top, right and bottom edges, its keypoints as interleaved
 * x,y pairs, and the tracker's id for it.
 */
public class TrackingResult {

    public int left;
    public int top;
    public int right;
    public int bottom;
    public int[] landmarks;
    public int id;

    public TrackingResult(int x, int y, int width, int height, int[] landmarks, int id) {
        this.left = x;
        this.top = y;
        this.right = x + width;
        this.bottom = y + height;
        this.landmarks = landmarks;
        this.id = id;
    }
}
