/*
 * Checks Warper.warpSegment on a 300x300 mesh with falloff 1 and one iteration, reading vertices
 * back as pixel positions to see which ones move and by how much.
 */
package com.bravebex.fatface.render;

import static org.junit.Assert.*;

import com.bravebex.fatface.util.BitmapInfo;
import com.bravebex.fatface.util.Vector2;

import org.junit.Test;

/** Segment warps on a 300x300 picture with 10-pixel cells, one step each as in the nose loop. */
public class WarperTest {
    private static Warper warper() {
        return warper(10);
    }

    private static Warper warper(int cellHeight) {
        Warper warper = new Warper(300, 300);
        warper.setGridSize(new BitmapInfo(10, cellHeight));
        warper.initMesh();
        warper.setFalloff(1);
        warper.setIterations(1);
        return warper;
    }

    /** Pixel position of the vertex at grid column i, row j. */
    private static float[] at(Warper warper, int i, int j) {
        float[] v = warper.mesh.vertices;
        // Each row holds 300 / 10 + 1 = 31 vertices, each stored as an x, y pair. The stride stays
        // 31 when only the cell height changes.
        int k = (i + 31 * j) * 2;
        // Vertices are stored from -1 to 1, so (v + 1) * 150 maps them back to 0..300; for
        // example, v = 0 gives 150.
        return new float[] {(v[k] + 1) * 150, (v[k + 1] + 1) * 150};
    }

    @Test
    public void segmentWarpMovesNearVerticesAlongItOnly() {
        Warper warper = warper();
        // Vertex (15, 20) sits at (150, 200) on the segment start and moves the full 5 px. Vertex
        // (13, 20), 20 px to the side, moves less and only downwards. Vertex (15, 26), exactly 60
        // px away, and vertex (3, 3), far away, stay put.
        warper.warpSegment(Vector2.create(150, 200), Vector2.create(150, 205), 60);

        assertArrayEquals(new float[] {150, 205}, at(warper, 15, 20), 0.01f);
        float[] side = at(warper, 13, 20);
        assertEquals(130, side[0], 0.01f);
        assertTrue(side[1] > 202 && side[1] < 205);
        assertArrayEquals(new float[] {30, 30}, at(warper, 3, 3), 0.01f);
        assertArrayEquals(new float[] {150, 260}, at(warper, 15, 26), 0.01f);
    }

    @Test
    public void targetDampsMovementNearIt() {
        Warper free = warper();
        Warper damped = warper();
        // Vertex (15, 17) lies 20 px from this target and keeps 5% of its free move. Vertex (15,
        // 20) lies 50 px away, beyond the 30 px range, and moves as if undamped.
        damped.mesh.setTarget(Vector2.create(150, 150), 30);
        for (Warper warper : new Warper[] {free, damped}) {
            warper.warpSegment(Vector2.create(150, 200), Vector2.create(150, 205), 60);
        }

        float freeMove = at(free, 15, 17)[1] - 170;
        assertTrue(freeMove > 1);
        assertEquals(freeMove * 0.05f, at(damped, 15, 17)[1] - 170, 0.01f);
        assertEquals(at(free, 15, 20)[1], at(damped, 15, 20)[1], 0.01f);
    }

    /** Cells 15 px high: the rows above and below the start vertex move alike. */
    @Test
    public void nonSquareCellsWarpRowsEvenly() {
        Warper warper = warper(15);
        // With 15 px cells, row 10 is at y 150 and rows 9 and 11 are at 135 and 165. Each is 15 px
        // from the start within a range of 30, so both move half of the 5 px step.
        warper.warpSegment(Vector2.create(150, 150), Vector2.create(150, 155), 30);

        assertEquals(155, at(warper, 15, 10)[1], 0.01f);
        assertEquals(2.5f, at(warper, 15, 9)[1] - 135, 0.01f);
        assertEquals(2.5f, at(warper, 15, 11)[1] - 165, 0.01f);
    }
}
