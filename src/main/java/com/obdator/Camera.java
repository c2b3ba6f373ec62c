/*
 * Keeps a camera as an eye point, a look point and an up vector, and turns yaw and pitch angles
 * into a look point orientationDistance units from the eye. The movement methods shift eye and
 * look together in the horizontal plane, so the view direction survives a move. The orientation
 * methods rewrite only look. None of them touches the view matrix: update must run afterwards to
 * write the current vectors into render.mViewMatrix3D through Matrix.setLookAtM.
 */
package com.obdator;

import android.opengl.Matrix;

public class Camera {
    public GLRenderer render;

    public float [] eye;
    public float [] look;
    public float [] up;

    public float yawDegress;
    public float pitchDegress;
    public float orientationDistance;

    /**
     * Starts with the eye at (0, 4, 8), look at the origin and up along +Y, so the first update
     * looks down and forward toward the origin.
     */
    Camera(GLRenderer render){
        this.render=render;

        eye=new float[3];
        look=new float[3];
        up=new float[3];

        eye[1]=4.0f;
        eye[2]=8.0f;

        up[1]=1.0f;

        orientationDistance = 8;
    }

    Camera(boolean other_camera_with_no_save){
        eye=new float[3];
        look=new float[3];

        eye[1]=4.0f;
        eye[2]=8.0f;

        orientationDistance = 8;
    }

    public void ajustLookWithEye(){
        look[0]=eye[0]-orientationDistance;
        look[1]=eye[1]-orientationDistance;
        look[2]=eye[2]-orientationDistance;
    }

    /**
     * Turns toward (px, pz) by passing the angle from Mult.calcAngle to the absolute yaw overload,
     * then either sets look to the target height or levels it with the eye.
     */
    public void setOrientationToPointXYZ(float px,float py,float pz,boolean pitchUse){
        yaw(Mult.calcAngle(eye[0],eye[2],px,pz),true);
        if(pitchUse){
            setOrientationToPointY(py);
        }else resetOrientationToPointY();
    }

    public void setOrientationToPointY(float y){
        look[1]=y;
    }

    public void resetOrientationToPointY(){
        look[1] = eye[1];
    }

    public void getEyeLook(float [] emptyArray){
        emptyArray[0]=eye[0];
        emptyArray[1]=eye[1];
        emptyArray[2]=eye[2];

        emptyArray[3]=look[0];
        emptyArray[4]=look[1];
        emptyArray[5]=look[2];
    }

    public void getEyeLookY(float [] emptyArray){
        emptyArray[0]=eye[1];
        emptyArray[1]=look[1];
    }

    /**
     * Adds to the stored yaw and places look on a circle of radius orientationDistance around the
     * eye in the X-Z plane; with distance 8, yaw 0 gives look = eye - (8, 0, 0) and yaw 90 gives
     * about eye - (0, 0, 8).
     */
    public void yaw(float degrees){
        yawDegress += degrees;

        look[0] = eye[0] + (-orientationDistance * (float)Math.cos(Math.toRadians(yawDegress)));
        look[2] = eye[2] + (-orientationDistance * (float)Math.sin(Math.toRadians(yawDegress)));
    }

    /**
     * Same geometry as yaw(float), but the angle is set outright instead of added; the boolean
     * only selects this overload.
     */
    @SuppressWarnings("UnusedParameters")
    public void yaw(float degrees, boolean antiBug){
        yawDegress = degrees;
        look[0] = eye[0] + (-orientationDistance * (float)Math.cos(Math.toRadians(yawDegress)));
        look[2] = eye[2] + (-orientationDistance * (float)Math.sin(Math.toRadians(yawDegress)));
    }

    /**
     * Accumulates pitch, resets it to 0 once it reaches 360, then clamps it to plus or minus
     * max_up_and_down before setting look height to eye[1] - distance * sin(pitch), so positive
     * pitch looks down; with limit 45, pitch 40 plus 10 gives 50, clamped to 45.
     */
    public void pitch(float degrees,float max_up_and_down){
        pitchDegress += degrees;

        if(pitchDegress >= 360) pitchDegress = 0;

        if(pitchDegress >= max_up_and_down)  pitchDegress = max_up_and_down;
        if(pitchDegress <= -max_up_and_down) pitchDegress = -max_up_and_down;

        look[1] = eye[1] + (-orientationDistance * (float) Math.sin(Math.toRadians(pitchDegress)));
    }

    @SuppressWarnings("UnusedParameters")
    public void pitch(float degrees,boolean antiBug){
        pitchDegress = degrees;

        if(pitchDegress >= 360) pitchDegress = 0;

        look[1] = eye[1] + (-orientationDistance * (float) Math.sin(Math.toRadians(pitchDegress)));
    }

    /**
     * The vertical input is negated before pitching, so a positive forbtl raises look.
     */
    public void orientationKeyboard(float ltrit,float forbtl,float max_limite_up_and_down){
        yaw(ltrit);
        pitch(-forbtl,max_limite_up_and_down);
    }

    /**
     * Resolves to the float[] overload with up, so x moves sideways and y forward rather than
     * setting a position.
     */
    public void movementKeyboardFPS(float x_right_stick_fps,float y_right_stick_fps){
        movementKeyboardFPS(x_right_stick_fps, y_right_stick_fps, up);
    }

    public void movementKeyboardFPS(float x,float y,float z){
        eye[0] = x;
        eye[1] = y;
        eye[2] = z;

        look[0] = eye[0] + (-orientationDistance * (float)Math.cos(Math.toRadians(yawDegress)));
        look[1] = eye[1] + (-orientationDistance * (float)Math.sin(Math.toRadians(pitchDegress)));
        look[2] = eye[2] + (-orientationDistance * (float)Math.sin(Math.toRadians(yawDegress)));
    }

    /**
     * Moves along the current view direction and along its cross product with mvUP, applying only
     * X and Z, so eye height never changes and the eye-to-look offset is kept.
     */
    public void movementKeyboardFPS(float right,float new_front,float [] mvUP){
        float [] orientation = Mult.normalize(new float[]{ look[0]-eye[0], look[1]-eye[1], look[2]-eye[2] });
        float [] crossProduction = Mult.cross(orientation, mvUP);

        eye[0] += orientation[0] * new_front;
        eye[2] += orientation[2] * new_front;

        look[0] += orientation[0] * new_front;
        look[2] += orientation[2] * new_front;

        eye[0] += crossProduction[0] * right;
        eye[2] += crossProduction[2] * right;

        look[0] += crossProduction[0] * right;
        look[2] += crossProduction[2] * right;
    }

    public void movementKeyboard2D(float x, float y) {
        eye [0] += x;
        look[0] += x;

        eye [1] += y;
        look[1] += y;
    }

    //Movimentação de cursores estático e não FPS
    public void movementKeyboard(byte direction,float value){
        // Direction is recomputed from look minus eye on each call; a direction byte matching none
        // of the renderer's four constants leaves the camera unchanged.
        float [] orientation = Mult.normalize(new float[]{ look[0]-eye[0], look[1]-eye[1], look[2]-eye[2] });

        if(direction == render.FRONT){
            eye[0] += orientation[0] * value;
            eye[2] += orientation[2] * value;

            look[0] += orientation[0] * value;
            look[2] += orientation[2] * value;
        }

        if(direction == render.BACK){
            eye[0] -= orientation[0] * value;
            eye[2] -= orientation[2] * value;

            look[0] -= orientation[0] * value;
            look[2] -= orientation[2] * value;
        }

        if(direction == render.RIGHT){
            float [] crossProduction = Mult.cross(orientation, up);

            eye[0] += crossProduction[0] * value;
            eye[2] += crossProduction[2] * value;

            look[0] += crossProduction[0] * value;
            look[2] += crossProduction[2] * value;
        }

        if(direction == render.LEFT){
            float [] crossProduction = Mult.cross(orientation, up);

            eye[0] += crossProduction[0] * -value;
            eye[2] += crossProduction[2] * -value;

            look[0] += crossProduction[0] * -value;
            look[2] += crossProduction[2] * -value;
        }
    }

    /**
     * Steps pitch one increment back toward zero when it lies outside plus or minus standartAngle
     * and does nothing inside that band; with pitch -20, standartAngle 5 and degress 2, one call
     * gives -18.
     */
    public void pitchToCenter(float degress,float angleToUpAndDown,float standartAngle){
        if(pitchDegress < -standartAngle){
            pitch(degress,angleToUpAndDown);
            return;
        }
        if(pitchDegress > standartAngle){
            pitch(-degress,angleToUpAndDown);
            return;
        }
    }

    public void updateFPSCam(){
        movementKeyboardFPS(0, 0);
        orientationKeyboard(0, 0, 45);
    }

    public void update(){
        Matrix.setLookAtM(render.mViewMatrix3D, 0, eye[0], eye[1], eye[2], look[0], look[1], look[2], up[0], up[1], up[2]);
    }

    /**
     * Adds the object's centre X and Z and the height offset to both eye and look instead of
     * assigning them, so the result depends on where the camera stood before the call.
     */
    public void runFirstPerson(int object, float distanceYAboveHead) {
        float [] center=new float[3];

        render.objlist.get(object).getcenter_rect(center);

        eye[0] += center[0];
        eye[1] += distanceYAboveHead;
        eye[2] += center[2];

        look[0] += center[0];
        look[1] += distanceYAboveHead;
        look[2] += center[2];
    }

    /**
     * After the first-person offset, moves the eye away from look by the same distance again and
     * points look at the old eye: eye (0, 4, 8) with look (0, 4, 0) becomes eye (0, 4, 16) looking
     * at (0, 4, 8).
     */
    public void runSecondPerson(int object, float init_dist, float distanceYAboveHead){
        float x1,y1,z1,x2,y2,z2,aplication=2;

        runFirstPerson(object, distanceYAboveHead);

        x1 = eye [0];
        y1 = eye [1];
        z1 = eye [2];

        x2 = look[0];
        y2 = look[1];
        z2 = look[2];

        eye[0] = x2 - ((x2-x1)*aplication);
        eye[1] = y2 - ((y2-y1)*aplication);
        eye[2] = z2 - ((z2-z1)*aplication);

        look[0] = x1 + 0;
        look[1] = y1 + 0;
        look[2] = z1 + 0;

        x1 = eye [0];
        y1 = eye [1];
        z1 = eye [2];
    }

    public void close(){
        eye = null;
        look = null;
        up = null;
    }
}
