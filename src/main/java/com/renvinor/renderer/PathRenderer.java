/*
 * Turns labels into screen-space triangles and appends them to caller-owned FloatLists. drawPath
 * first rejects labels whose origin faces away from the camera. A Text laid out on a ListOperation
 * goes to buildSegments, which bends the text along the segments as one quad per segment. Any
 * other label becomes a single marker quad through computeMarkerMatrix. Every vertex goes through
 * the current ViewState's mvpMatrix, so setView must be called before drawing; the scratch arrays
 * are instance fields shared by all calls, and drawPath is synchronized.
 */
package com.renvinor.renderer;

import com.renvinor.element.AbstractLabel;
import com.renvinor.element.ListOperation;
import com.renvinor.element.Segment;
import com.renvinor.element.Text;
import com.renvinor.element.TextLabel;
import com.renvinor.geometry.Point3D;
import com.renvinor.geometry.Texture;
import com.renvinor.geometry.ViewState;
import com.renvinor.geometry.Vector3D;
import com.renvinor.math.FloatList;
import com.renvinor.math.MatrixUtil;
import com.renvinor.projection3.Projection;
import com.renvinor.style.LabelStyle;
import com.renvinor.style.TextStyle;

import java.util.List;

public class PathRenderer {
    /**
     * Unit quad centred on the origin, stored as four homogeneous (x, y, z, w) corners in
     * counter-clockwise order; the marker matrix scales it to the label's size.
     */
    private static final double[] quadVertices = new double[] {
        -0.5f, -0.5f, 0, 1,
        0.5f, -0.5f, 0, 1,
        0.5f, 0.5f, 0, 1,
        -0.5f, 0.5f, 0, 1,
    };

    /**
     * UVs that match quadVertices corner for corner; drawPath scales them into the texture's
     * sub-region.
     */
    private static final float[] quadTexCoords = new float[] {
        0, 0,
        1, 0,
        1, 1,
        0, 1
    };
    
    /**
     * Supplies scale, rotation, camera vectors and matrices to every drawing method; it stays null
     * until setView is called.
     */
    private ViewState view;
    
    /**
     * Scratch arrays below are reused by every call and overwritten each time, so no matrices are
     * allocated while drawing.
     */
    private final double[] rotationMatrix = new double[16];
    private final double[] modelMatrix = new double[16];
    /**
     * Homogeneous input point handed to transformVector in buildSegments.
     */
    private final double[] point = new double[4];
    /**
     * Receives the marker's final model-view-projection matrix in drawPath.
     */
    private final double[] projectedMatrix = new double[16];
    /**
     * Transformed corners, four doubles each at offsets 0, 4, 8 and 12.
     */
    private final double[] vertexMatrix = new double[16];
    /**
     * Gives buildSegments the surface direction at a segment end.
     */
    private final Projection projector;
    
    public PathRenderer(Projection projector) {
        this.projector = projector;
    }
    
    /**
     * Returns the index of the segment whose direction best matches the direction from its start
     * to the point, scored as 1 minus the cosine. Only segments onto which the point projects
     * within their length (0 ≤ dot ≤ length²) compete, and 0 is returned when none do. Example: a
     * segment from (0,0,0) to (10,0,0) and the point (4,3,0) give dot 40, cos 40/10/5 = 0.8, score
     * 0.2. Elements must be Segment.
     */
    private static int findNearestIndex(Point3D point, List segments) {
        int nearestIndex = 0;
        float nearestCos = Float.MAX_VALUE;
        for (int index = 0; index < segments.size(); index++) {
            Segment segment = (Segment) segments.get(index);
            Vector3D segmentVec = new Vector3D(segment.endX - segment.startX, segment.endY - segment.startY, segment.endZ - segment.startZ);
            Vector3D pointVec = new Vector3D(point.x - segment.startX, point.y - segment.startY, point.z - segment.startZ);
            double dot = Vector3D.dot(pointVec, segmentVec);
            if (dot >= 0 && dot <= segmentVec.length() * segmentVec.length()) {
                float cos = 1.0f - (float) (dot / segmentVec.length() / pointVec.length());
                if (cos < nearestCos) {
                    nearestCos = cos;
                    nearestIndex = index;
                }
            }
        }
        return nearestIndex;
    }
    
    /**
     * Reads a 16-bit value from the label's edge spans. With reverse set, the index is mirrored,
     * so with 10 spans index 2 reads entry 7. Null spans or an index outside the array give 0.
     */
    private static int readSegmentValue(TextLabel label, int index, boolean reverse) {
        int[] spans = label.getEdgeSpans();
        if (spans == null) {
            return 0;
        } else {
            if (reverse) {
                index = spans.length - index - 1;
            }
            if ((index < 0) || (index >= spans.length)) {
                return 0;
            } else {
                // the reversed value is stored in the upper 16 bits
                return (reverse ? spans[index] >> 16 : spans[index]) & 65535;
            }
        }
    }
    
    /**
     * Lays the label's text along the segments as a ribbon. It walks back from the segment nearest
     * origin to find where the text starts, then walks forward adding one textured quad per
     * segment until the text length is used up. It returns false when the path runs out in either
     * direction, when a bend exceeds about 30 degrees, or when the span value at a bend is above
     * 32; vertices from earlier pieces stay in the lists.
     */
    private boolean buildSegments(TextLabel tl, TextStyle textParams, Point3D origin, float rotation, List branches, FloatList vertices, Texture texture, FloatList coords) {
        boolean reversedX = false;
        float rotX = 0;
        final int nearestIndex = findNearestIndex(origin, branches);
        Point3D nextPoint = new Point3D(((Segment) branches.get(nearestIndex)).startX, ((Segment) branches.get(nearestIndex)).startY, ((Segment) branches.get(nearestIndex)).startZ);
        Vector3D nextVec = new Vector3D(origin, nextPoint);
        double nextLength = nextVec.length();
        // Distance back from origin to the text start, in world units: with width 200, scale 2 and
        // anchorX 0 it is 50.
        double stepLenght = (1.0f - textParams.anchorX) * tl.width / view.scale / 2;
        int index = nearestIndex;
        // walk back along the path until the start point of the text is reached
        while (stepLenght > nextLength) {
            double prevLength = nextLength;
            origin = nextPoint;
            // Moves to the previous segment's start point; stepping past index 0 means there is no
            // room for the text before origin.
            index--;
            if (index >= 0) {
                nextPoint = new Point3D(((Segment) branches.get(index)).startX, ((Segment) branches.get(index)).startY, ((Segment) branches.get(index)).startZ);
                nextVec = new Vector3D(origin, nextPoint);
                nextLength = nextVec.length(); 
                stepLenght -= prevLength;
            } else {
                return false;
            }
        }
        // Interpolates the remaining step between origin and nextPoint to get the text start
        // point; a step of 3 over a length of 12 lands a quarter of the way along.
        double ratio = stepLenght / nextLength;
        double x = origin.x + (nextPoint.x - origin.x) * ratio;
        double y = origin.y + (nextPoint.y - origin.y) * ratio;
        double z = origin.z + (nextPoint.z - origin.z) * ratio;
        Point3D curPoint = new Point3D(x, y, z);

        if (textParams.flippable) {
            // The view rotation minus the label rotation, brought into 0..360; for example 30 and
            // 200 give 190, which reverses the text so it never reads upside down.
            float canvasRotation = (view.rotation - rotation + 360) % 360;
            if ((canvasRotation > 90) && (canvasRotation < 270)) {
                reversedX = true;
                rotX = rotation + 180f;
            } else {
                reversedX = false;
            }
        }
        
        // Without a texture the full 0..1 range is assumed, though no texture coords are emitted
        // in that case.
        float texMaxU;
        if (texture != null) {
            texMaxU = texture.getSpanU();
        } else {
            texMaxU = 1f;
        }
        float texMaxV;
        if (texture != null) {
            texMaxV = texture.getSpanV();
        } else {
            texMaxV = 1f;
        }
        float textLegth = tl.width / view.scale;
        float textHeight = tl.height / view.scale;
        // The baseline is shifted by the vertical anchor, and top is half the text height on each
        // side of it.
        float center = -textParams.anchorY * textHeight / 2;
        float top = textHeight / 2;
        // V rows are 0 and -texMaxV; reversing swaps which row is on top.
        float texturePos1 = reversedX ? -texMaxV : 0;
        float texturePos2 = reversedX ? 0 : -texMaxV;
        
        // nextOffset is how far into the next segment its piece starts, so pieces meet at a bend;
        // length is the text already laid down.
        float nextOffset = 0;
        float length = 0;
        
        while (true) {
            Segment segment = ((Segment) branches.get(index));
            Point3D segPoint1 = new Point3D(((Segment) branches.get(index)).endX, ((Segment) branches.get(index)).endY, ((Segment) branches.get(index)).endZ);

            Vector3D direction = new Vector3D(segment.endX - segment.startX, segment.endY - segment.startY, segment.endZ - segment.startZ).normalize(); 
            Vector3D cross = Vector3D.cross(direction, projector.toDirection(segPoint1)).normalize();  // perpendicular to current direction and surface direction at the segment end
            boolean lastPiece = false;
            float followingOffset = 0;
            
            // calculate endPoint
            float seglen = (float) new Vector3D(curPoint, segPoint1).length() - nextOffset;
            // If this segment can hold the rest of the text, the piece is cut to the remaining
            // length and the loop ends after it.
            if (length + seglen >= textLegth) {
                lastPiece = true;
                seglen = (textLegth - length);
            } else {
                if ((index + 1) >= branches.size())
                    return false; // skip if there are no more segments

                Segment nextSegment = (Segment) branches.get(index+1);

                Vector3D nextDirection = new Vector3D(nextSegment.endX - nextSegment.startX, nextSegment.endY - nextSegment.startY, nextSegment.endZ - nextSegment.startZ).normalize(); 
                float dotProd = (float) Vector3D.dot(direction, nextDirection);
                if(dotProd < 0.866) 
                    return false; // skip if angle > 30 degrees
                
                // (1 - cos)/sin is the tangent of half the bend angle, e.g. dotProd 0.866 gives
                // 0.268; near a straight joint it is set to 0 so a tiny sine is never a divisor.
                // offNextSeg is how far half the text height reaches past the joint.
                float tan = dotProd < 0.9999f ? (float) ((1f - dotProd) / Math.sqrt(1f - dotProd * dotProd)) : 0;
                float offset = (float) Math.sqrt(Math.min(1f, 1f - dotProd * dotProd));
                float offNextSeg = tan * textHeight / 2;
                // Maps the covered fraction of text to an edge-span index: 10 spans, text length
                // 50 and 20 covered give index 4.
                int value = readSegmentValue(tl, (int) (tl.getEdgeSpans().length * (length + seglen - offNextSeg) / textLegth), reversedX);
                if(value > 32) 
                    return false;

                // Turns the span value back into a text position: value 3 with 10 spans and length
                // 50 gives 17.5. The piece is extended by this amount minus offNextSeg, and the
                // next piece starts followingOffset into its segment.
                float letterEnd = (value + 0.5f) / tl.getEdgeSpans().length * textLegth;
                followingOffset = letterEnd * dotProd + offset * center;
                seglen = letterEnd - offNextSeg + seglen;
            }
            // segment bottom vector origin
            double bottomPointA = curPoint.x + nextOffset * direction.x + center * cross.x;
            double bottomPointB = curPoint.y + nextOffset * direction.y + center * cross.y;
            double bottomPointC = curPoint.z + nextOffset * direction.z + center * cross.z;
            Point3D pointBottom = new Point3D(bottomPointA, bottomPointB, bottomPointC);

            // segment bottom vector end point
            bottomPointA = pointBottom.x + seglen * direction.x;
            bottomPointB = pointBottom.y + seglen * direction.y;
            bottomPointC = pointBottom.z + seglen * direction.z;
            Point3D pointBottomEnd = new Point3D(bottomPointA, bottomPointB, bottomPointC);

            // tex coords
            float texX = length / textLegth * texMaxU;
            float texX2 = seglen / textLegth * texMaxU;
            float texMaxX = texX + texX2;
            float texMinX = texX;
            if (reversedX) {
                texMaxX = texMaxU - texMaxX;
                texMinX = texMaxU - texMinX;
            }

            // Draw text 4 vertices
            for (int i = 0; i < 2; i++) {
                float mult = (2 * i) - 1;

                point[0] = pointBottom.x + mult * top * cross.x;
                point[1] = pointBottom.y + mult * top * cross.y;
                point[2] = pointBottom.z + mult * top * cross.z;
                point[3] = 1;

                MatrixUtil.transformVector(vertexMatrix, (i * 4) + 0, view.mvpMatrix, 0, point, 0);

                point[0] = pointBottomEnd.x + mult * top * cross.x;
                point[1] = pointBottomEnd.y + mult * top * cross.y;
                point[2] = pointBottomEnd.z + mult * top * cross.z;
                point[3] = 1;
                MatrixUtil.transformVector(vertexMatrix, (i * 4) + 8, view.mvpMatrix, 0, point, 0);

            }


            // Two triangles per piece; only x, y and z are kept, and the w at each offset plus 3
            // is not written.
            vertices.addVertex(((float) vertexMatrix[4]), ((float) vertexMatrix[5]), ((float) vertexMatrix[6]));
            vertices.addVertex(((float) vertexMatrix[12]), ((float) vertexMatrix[13]), ((float) vertexMatrix[14]));
            vertices.addVertex(((float) vertexMatrix[8]), ((float) vertexMatrix[9]), ((float) vertexMatrix[10]));

            vertices.addVertex(((float) vertexMatrix[4]), ((float) vertexMatrix[5]), ((float) vertexMatrix[6]));
            vertices.addVertex(((float) vertexMatrix[8]), ((float) vertexMatrix[9]), ((float) vertexMatrix[10]));
            vertices.addVertex(((float) vertexMatrix[0]), ((float) vertexMatrix[1]), ((float) vertexMatrix[2]));

            // Coords follow the same six-vertex order, so they stay aligned with the vertices
            // whenever a texture is given.
            if(texture != null ) {
                coords.addTexCoord(texMinX, texturePos2);
                coords.addTexCoord(texMaxX, texturePos2);
                coords.addTexCoord(texMaxX, texturePos1);

                coords.addTexCoord(texMinX, texturePos2);
                coords.addTexCoord(texMaxX, texturePos1);
                coords.addTexCoord(texMinX, texturePos1);
            }
            if (lastPiece)
                break;
            // The next piece starts at this segment's end point, moved in by followingOffset.
            nextOffset = followingOffset; 
            curPoint = segPoint1;
            length += seglen;
            index++;
        }
        return true;
    }
    
    /**
     * Must be called before drawing, since every method reads view.
     */
    public void setView(ViewState view) {
        this.view = view;
    }
    
    /**
     * Writes into modelViewMatrix the matrix that maps the unit quad onto the marker. It scales
     * the quad to the label's size, applies anchor and style offsets, orients it by
     * params.orientation, moves it to origin, and finally multiplies by view.mvpMatrix. It returns
     * false, leaving the output untouched, when origin faces away from the camera.
     */
    public boolean computeMarkerMatrix(AbstractLabel text, LabelStyle params, Point3D origin, double[] mapMatrix, float rotation, float width, float height, double[] modelViewMatrix) {
        // Dot of mapMatrix's third axis with the camera-to-origin vector; a value of zero or more
        // means that axis does not point back toward the camera.
        double cameraDistanceOrigin = (mapMatrix[8] * (origin.x - view.cameraPos.x) + mapMatrix[9] * (origin.y - view.cameraPos.y) + mapMatrix[10] * (origin.z - view.cameraPos.z));
        if (cameraDistanceOrigin >= 0) {
            return false;
        }

        boolean reversedX = false;
        // Only orientation 2 can flip; a flipped marker is turned a further 180 degrees.
        if (params.orientation == 2 
                && params.flippable) {
            float canvasRotation = (view.rotation - text.getPlacement().angle + 360) % 360;

            if ((canvasRotation > 90) && (canvasRotation < 270)) {
                reversedX = true;
                rotation = rotation + 180f;
            } else {
                reversedX = false;
            }
        }

        // Anchor shift is half the size times the anchor, so anchorX 1 with width 40 shifts by 20
        // before dividing by view.scale.
        float markerOffsetY = params.anchorX * width * 0.5f;
        float markerOffsetZ = reversedX ? -params.anchorY * height * 0.5f : params.anchorY * height * 0.5f;

        // Column-major scale-and-translate matrix: columns 0 and 1 scale the unit quad to world
        // size, and elements 12 to 14 hold the translation.
        modelMatrix[0] = (width / view.scale); 
        modelMatrix[1] = 0;
        modelMatrix[2] = 0;
        modelMatrix[3] = 0;

        modelMatrix[4] = 0;
        modelMatrix[5] = (height / view.scale);
        modelMatrix[6] = 0;
        modelMatrix[7] = 0;

        modelMatrix[8] = 0;
        modelMatrix[9] = 0;
        modelMatrix[10] = 1;
        modelMatrix[11] = 0;

        modelMatrix[12] = (markerOffsetY + params.offsetX) / view.scale;
        // vertical anchor offset is flipped when the marker is reversed
        modelMatrix[13] = (markerOffsetZ + params.offsetY) / view.scale;
        modelMatrix[14] = 0;
        modelMatrix[15] = 1;

        float totalAngle = -rotation;
        // Rotate with alignment
        switch (params.orientation) {
            // Screen-facing: an optional roll about Z, then the billboard matrix; the result is
            // copied back because the steps after the switch read modelMatrix.
            case 0:
                // Rotate with view to screen
                if (totalAngle != 0) {
                    MatrixUtil.setRotation(rotationMatrix, 0, 0, 1, totalAngle);
                    MatrixUtil.multiply(modelViewMatrix, 0, rotationMatrix, 0, modelMatrix, 0);
                    // Copy modelview to model
                    MatrixUtil.copyMatrix(modelMatrix, 0, modelViewMatrix, 0);
                }
                MatrixUtil.multiply(modelViewMatrix, 0, view.billboardMatrix, 0, modelMatrix, 0);
                // Copy modelview to model
                MatrixUtil.copyMatrix(modelMatrix, 0, modelViewMatrix, 0);
                break;

            case 1:
                // rotate with surface
                double surfaceAlongX = mapMatrix[0] * view.cameraRight.x + mapMatrix[1] * view.cameraRight.y + mapMatrix[2] * view.cameraRight.z;
                double surfaceAlongY = mapMatrix[4] * view.cameraRight.x + mapMatrix[5] * view.cameraRight.y + mapMatrix[6] * view.cameraRight.z;
                float surfaceRotation = 90f - (float) Math.atan2(surfaceAlongY, surfaceAlongX) * 57.29578f;  

                MatrixUtil.setRotation(rotationMatrix, mapMatrix[8], mapMatrix[9], mapMatrix[10], totalAngle + surfaceRotation);
                MatrixUtil.multiply(modelViewMatrix, 0, mapMatrix, 0, modelMatrix, 0);
                MatrixUtil.multiply(modelMatrix, 0, rotationMatrix, 0, modelViewMatrix, 0);
                break;
            // Rolls about Z, then applies mapMatrix, leaving the result in modelMatrix as the
            // surface case does.
            case 2:
                // text mode with billboard align - fixed Y
                MatrixUtil.setRotation(rotationMatrix, 0, 0, 1, totalAngle);
                MatrixUtil.multiply(modelViewMatrix, 0, rotationMatrix, 0, modelMatrix, 0);
                MatrixUtil.multiply(modelMatrix, 0, mapMatrix, 0, modelViewMatrix, 0);              
                break;
            default:
                break;
        }

        // move to texture center
        modelMatrix[12] += origin.x + params.offsetZ * mapMatrix[8];
        // The translation gets origin plus offsetZ along mapMatrix's third axis; it is added after
        // orientation, so this shift is neither scaled nor rotated.
        modelMatrix[13] += origin.y + params.offsetZ * mapMatrix[9];
        modelMatrix[14] += origin.z + params.offsetZ * mapMatrix[10];
        
        // Transform to screen
        MatrixUtil.multiply(modelViewMatrix, 0, view.mvpMatrix, 0, modelMatrix, 0);

        // For screen-facing markers, clearing elements 2 and 6 removes the quad's x and y from the
        // output depth, so all four corners share the centre's depth.
        if (params.orientation == 0) {
            modelViewMatrix[6] = 0;
            modelViewMatrix[2] = 0;
        }         
        return true;
    }

    /**
     * Appends one label's triangles to vertices, plus texture coords when a texture is given, and
     * returns false when nothing is drawn.
     */
    public synchronized boolean drawPath(AbstractLabel text, LabelStyle params, Point3D origin, double[] mapMatrix, float rotation, 
            FloatList vertices, Texture texture, FloatList coords) {
        // Same facing test as computeMarkerMatrix, done first so path text is culled too.
        double cameraDistanceOrigin = (mapMatrix[8] * (origin.x - view.cameraPos.x) + mapMatrix[9] * (origin.y - view.cameraPos.y) + mapMatrix[10] * (origin.z - view.cameraPos.z));
        if (cameraDistanceOrigin >= 0) {
            return false;
        }

        // Only a Text whose geometry is a ListOperation follows a path; params is then cast to
        // TextStyle without a check.
        if (text instanceof Text) {
            Text segText = (Text) text;
            if (segText.getLabelGeometry() instanceof ListOperation) {
                ListOperation transformedSegments = (ListOperation) segText.getLabelGeometry();
                return buildSegments(segText.getTextState().label, (TextStyle) params, origin, rotation, transformedSegments.transformedPoints, vertices, texture, coords);
            }
        }

        // A texture's own size overrides the placement's size.
        float width = text.getPlacement().getWidth();
        float height = text.getPlacement().getHeight();
        if (texture != null) {
            width = texture.width;
            height = texture.height;
        }

        if (!computeMarkerMatrix(text, params, origin, mapMatrix, rotation, width, height, projectedMatrix)) {
            return false;
        }

        // transform vertices
        for (int i = 0; i < 4; i++)
            MatrixUtil.transformVector(vertexMatrix, i*4, projectedMatrix, 0, quadVertices, i*4);

        // Fan from corner 0: i = 0 adds corners 0, 1, 2 and i = 1 adds 0, 2, 3, which covers the
        // quad with two triangles.
        for (int i = 0; i < 2; i++) {
            vertices.addVertex(((float) vertexMatrix[0]), ((float) vertexMatrix[1]), ((float) vertexMatrix[2]));
            vertices.addVertex(((float) vertexMatrix[(i+1)*4 + 0]), ((float) vertexMatrix[(i+1)*4+1]), ((float) vertexMatrix[(i+1)*4 + 2]));
            vertices.addVertex(((float) vertexMatrix[(i+2)*4 + 0]), ((float) vertexMatrix[(i+2)*4+1]), ((float) vertexMatrix[(i+2)*4 + 2]));

            if(texture != null ) {
                // Each UV is (U0, V1) plus the corner's unit coordinate times the span, so corner
                // (1,1) maps to (U0 + spanU, V1 + spanV).
                float texX = texture.getU0();
                float texY = texture.getV1();
                float texMaxU = texture.getSpanU();
                float texMaxV = texture.getSpanV();
                coords.addTexCoord(texX + quadTexCoords[0] * texMaxU, texY + quadTexCoords[1] * texMaxV);
                coords.addTexCoord(texX + quadTexCoords[(i+1)*2 + 0] * texMaxU, texY + quadTexCoords[(i+1)*2+1] * texMaxV);
                coords.addTexCoord(texX + quadTexCoords[(i+2)*2 + 0] * texMaxU, texY + quadTexCoords[(i+2)*2+1] * texMaxV);
            }
        }

        return true;
    }
}
