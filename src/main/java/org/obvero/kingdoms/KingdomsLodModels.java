/*
 * Draws crowds of simple humanoid units as raw quads. Cuboids are copied once from vanilla model
 * geometry, and two team-dyed body textures are baked from vanilla skin and armor images on first
 * use. Each frame, render walks the crowd once per texture and calls part for every body piece or
 * weapon. part poses each face by arm angle, yaw and, for units with zero hp, a lying pose. It
 * drops faces turned from the camera and writes the rest either into a shared native buffer or
 * through the ordinary consumer. The static camera, bulk and buffer fields are set by render and
 * read by part, so part only works inside a render pass.
 */
package org.obvero.kingdoms;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.caffeinemc.mods.sodium.api.util.ColorABGR;
import net.caffeinemc.mods.sodium.api.vertex.buffer.VertexBufferWriter;
import net.caffeinemc.mods.sodium.api.vertex.format.common.ModelVertex;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_630;
import net.minecraft.class_761;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

public final class KingdomsLodModels {
    /**
     * Native vertex memory, allocated by render on the first bulk-capable pass and reused for
     * every later batch.
     */
    static long nativeBuffer;
    /**
     * 32 MiB; at 36 bytes per vertex, one texture batch holds at most 932067 vertices before part
     * throws.
     */
    static final long BUFFER_BYTES = 32 << 20;
    static int bulkVertices, bulkBatches;
    /**
     * Chosen per texture in render; part reads it to pick the native path or the consumer.
     */
    static boolean bulk;
    /**
     * Duration of the last render call in nanoseconds, or zero when the crowd was empty.
     */
    static long lastRenderNs;
    static final float SCALE = 0.05859375F;
    static final int OVERLAY = 655360;
    static final class_2960 SKIN = new class_2960("minecraft","textures/entity/player/wide/steve.png"); static final class_2960 IRON = new class_2960("minecraft","textures/models/armor/iron_layer_1.png"); static final class_2960 LEATHER = new class_2960("minecraft","textures/models/armor/leather_layer_1.png"); static final class_2960 PANTS = new class_2960("minecraft","textures/models/armor/leather_layer_2.png"); static final class_2960 WHITE = new class_2960("circle_kingdoms","textures/unit_solid.png");

    record Vertex(float x, float y, float z, float u, float v) { }
    /**
     * The centroid is the plain average of the corners, and part uses it for the camera-facing
     * test.
     */
    record Face(Vertex[] vertices, float nx, float ny, float nz, float cx, float cy, float cz) { }
    /** Copies the quads of a vanilla cuboid, read through its pinned intermediary field names. */
    static final class Part {
        final Face[] faces;
        /**
         * Arguments follow the vanilla cuboid: texture offset, corner, size, one dilation e for
         * all three axes, mirror flag and texture size. All six directions are requested so no
         * face is dropped.
         */
        Part(int u,int v,float x,float y,float z,float w,float h,float d,float e,boolean m,float tw,float th){
            try { var cube = new class_630.class_628(u,v,x,y,z,w,h,d,e,e,e,m,tw,th, EnumSet.allOf(class_2350.class));
                Field quads = cube.getClass().getDeclaredField("field_3649"); quads.setAccessible(true); Object[] pinned = (Object[])quads.get(cube); var out = new ArrayList<Face>();
                // Null quads are skipped. For example, a face with corners at x=0 and x=8 gets
                // cx=4.
                for(Object quad:pinned) if(quad != null){ Field verts = quad.getClass().getDeclaredField("field_3502"); Field normalField = quad.getClass().getDeclaredField("field_21618"); verts.setAccessible(true); normalField.setAccessible(true); Vector3f normal = (Vector3f)normalField.get(quad); Object[] pinnedVertices = (Object[])verts.get(quad); Vertex[] vertices = new Vertex[pinnedVertices.length]; float cx=0,cy=0,cz=0; int j=0; for(Object vertex:pinnedVertices){ Field pos=vertex.getClass().getDeclaredField("field_3605"), uu=vertex.getClass().getDeclaredField("field_3604"), vv=vertex.getClass().getDeclaredField("field_3603"); pos.setAccessible(true); uu.setAccessible(true); vv.setAccessible(true); Vector3f p=(Vector3f)pos.get(vertex); vertices[j++] = new Vertex(p.x(),p.y(),p.z(),uu.getFloat(vertex),vv.getFloat(vertex)); cx+=p.x(); cy+=p.y(); cz+=p.z(); } out.add(new Face(vertices,normal.x(),normal.y(),normal.z(),cx/pinnedVertices.length,cy/pinnedVertices.length,cz/pinnedVertices.length)); }
                // These parts are static fields, so a field-name mismatch fails when the class
                // loads instead of drawing wrong geometry.
                faces=out.toArray(Face[]::new); } catch(ReflectiveOperationException ex){ throw new IllegalStateException("Pinned 1.20.1 cuboid layout mismatch", ex); }
        }
    }
    /**
     * Body cuboids in vanilla player proportions on a 64x64 sheet. ARM_L is the mirrored arm,
     * offset to the other side of its pivot.
     */
    static final Part HEAD=new Part(0,0,-4,-8,-4,8,8,8,.35f,false,64,64),BODY=new Part(16,16,-4,0,-2,8,12,4,.65f,false,64,64),ARM_R=new Part(40,16,-3,-2,-2,4,12,4,.65f,false,64,64),ARM_L=new Part(40,16,-1,-2,-2,4,12,4,.65f,true,64,64),LEG=new Part(0,16,-2,0,-2,4,12,4,.6f,false,64,64);
    /**
     * Blends texel t (red in the low byte) over the opaque base b after scaling t by tint, given
     * as 0xRRGGBB; a fully transparent texel returns b. Example: red 200 with tint red 40 gives
     * 200*40/255=31, and at alpha 128 the result is (31*128+bRed*127)/255. The output is always
     * opaque.
     */
    static class_2960[] guardAtlases; static int over(int b,int t,int tint){int a=t>>>24;if(a==0)return b;int tr=t&255,tg=(t>>8)&255,tb=(t>>16)&255,vr=(tr*((tint>>16)&255))/255,vg=(tg*((tint>>8)&255))/255,vb=(tb*(tint&255))/255;if(a<255){vr=(vr*a+(b&255)*(255-a))/255;vg=(vg*a+((b>>8)&255)*(255-a))/255;vb=(vb*a+((b>>16)&255)*(255-a))/255;}return 0xff000000|(vb<<16)|(vg<<8)|vr;}
    /**
     * sample maps a cell of a 64-wide grid, tile cells high, to the real image size: on a 128x64
     * image with tile 32, cell (10,20) reads pixel (20,40). The caller must close the image that
     * resource returns.
     */
    static int sample(class_1011 image,int x,int y,int tile){return image.method_4315(x*image.method_4307()/64,y*image.method_4323()/tile);} static class_1011 resource(class_2960 id) throws IOException { try(InputStream stream=class_310.method_1551().method_1478().method_14486(id).orElseThrow(()->new IOException("Missing required vanilla texture "+id)).method_14482()){return class_1011.method_4309(stream);}}
    /**
     * Runs only until guardAtlases is set, which happens after both textures are registered, so a
     * thrown failure leaves the next render to retry. The six source images are closed by the try;
     * the baked ones pass to the dynamic textures.
     */
    static void atlases(){ if(guardAtlases!=null)return; class_310 client=class_310.method_1551(); class_2960[] ids=new class_2960[2]; try(class_1011 skin=resource(SKIN);class_1011 iron=resource(IRON);class_1011 leather=resource(LEATHER);class_1011 pants=resource(PANTS);class_1011 hat=resource(new class_2960("minecraft","textures/models/armor/leather_layer_1_overlay.png"));class_1011 overlay=resource(new class_2960("minecraft","textures/models/armor/leather_layer_2_overlay.png"))){
        // The skin is the base. The head area (y<16, x<32) gets the iron helmet. In rows 16 to 31,
        // the leg columns (x<16) get dyed pants, then their overlay, then iron; the other columns
        // get dyed leather plus its overlay.
        for(int side=0;side<2;side++){class_1011 image=new class_1011(64,64,false); int dye=side==0?0x2865B0:0xB33435; for(int y=0;y<64;y++)for(int x=0;x<64;x++){int color=sample(skin,x,y,64); if(y<16&&x<32)color=over(color,sample(iron,x,y,32),0xffffff); if(y>=16&&y<32){ if(x<16)color=over(over(over(color,sample(pants,x,y,32),dye),sample(overlay,x,y,32),0xffffff),sample(iron,x,y,32),0xffffff); else color=over(over(color,sample(leather,x,y,32),dye),sample(hat,x,y,32),0xffffff);} image.method_4305(x,y,color);} ids[side]=client.method_1531().method_4617("circle_kingdoms_guard_"+side,new class_1043(image));} guardAtlases=ids; } catch(IOException fault){ throw new IllegalStateException("Cannot bake licensed local guard resources", fault);} }


    /**
     * Weapon cuboids on a 1x1 texture, drawn with the white texture and colored only by the vertex
     * color that part receives.
     */
    static final Part BLADE=new Part(0,0,-.5f,-10,-.5f,1,10,1,0,false,1,1),CROSS=new Part(0,0,-2,-1,-.5f,4,1,1,0,false,1,1),GRIP=new Part(0,0,-.5f,0,-.5f,1,4,1,0,false,1,1),SHIELD=new Part(0,0,-4,-6,-1,8,12,2,0,false,1,1),BOSS=new Part(0,0,-1.5f,-1.5f,-1.6f,3,3,1,0,false,1,1),BOW_MID=new Part(0,0,-.5f,-3,-2,1,6,1,0,false,1,1),BOW_TIP=new Part(0,0,-.5f,-2,-.5f,1,4,1,0,false,1,1),STRING=new Part(0,0,-.12f,-6,1,.24f,12,.24f,0,false,1,1);
    /**
     * Legs swing only when the unit moved more than 0.01 horizontally, and the unit id offsets the
     * phase. An attack swing spans 8 age units, peaking at age 4 with sin(pi/2)=1. Archers with a
     * target and ammo raise both arms. Light is sampled one block above the feet and cached in the
     * view while its stored value is negative.
     */
    static final class State { final KingdomsStageClient.View u; final double x,y,z,sin,cos; final float gait,right,left; final int light,tint; State(KingdomsStageClient.View u,double x,double y,double z,double yaw,double partial,long time){ this.u=u; this.x=x; this.y=y; this.z=z; sin=Math.sin(yaw); cos=Math.cos(yaw); gait=Math.hypot(u.x-u.px,u.z-u.pz)>.01?(float)Math.sin(time/160e6+u.id)*.65f:0f; float age=(float)(u.attackAge+partial*4), swing=u.target>=0&&age<8?(float)Math.sin(Math.PI*age/8):0; right=u.kind==2&&u.target>=0&&u.ammo>0?-1.35f:-gait*.7f-swing; left=u.kind==2&&u.target>=0&&u.ammo>0?-1.25f:u.kind==1&&u.target>=0?-.75f:gait*.7f; if(u.packedLight<0)u.packedLight=class_761.method_23794(class_310.method_1551().field_1687,new class_2338((int)Math.floor(x),(int)Math.floor(y+1),(int)Math.floor(z))); light=u.packedLight; tint=u.side==0?0x2865B0:0xB33435; } }
    /** Scratch vectors reused for every emitted vertex. */
    static final Vector3f POSITION=new Vector3f(),NORMAL=new Vector3f();
    /**
     * part subtracts these before converting to float and tests each face centroid against them.
     */
    static double cameraX,cameraY,cameraZ;
    /** Emits the camera-facing faces of one part, into the native bulk buffer when available, otherwise through the consumer. */
    static void part(Part p,State s,float px,float py,float pz,float rotX,int color,class_4588 buffer,Matrix4f model,Matrix3f normalMatrix){ float sin=(float)Math.sin(rotX),cos=(float)Math.cos(rotX),rr=((color>>16)&255)/255f,gg=((color>>8)&255)/255f,bb=(color&255)/255f;int col=ColorABGR.pack(rr,gg,bb,1);for(Face f:p.faces){if((p==BODY||p==LEG||p==BLADE||p==CROSS||p==GRIP)&&f.ny!=0)continue; if((p==SHIELD||p==BOSS)&&f.nz==0)continue; double nx=f.nx,ny=-(f.ny*cos-f.nz*sin),nz=-(f.ny*sin+f.nz*cos); if(s.u.hp==0){double t=ny;ny=nz;nz=-t;} double wx=nx*s.cos+nz*s.sin,wz=nz*s.cos-nx*s.sin; double ax=px+f.cx,ay=py+f.cy*cos-f.cz*sin,az=pz+f.cy*sin+f.cz*cos;double sx=ax*SCALE,sy=(24-ay)*SCALE,sz=-az*SCALE;if(s.u.hp==0){double t=sy;sy=.2+sz;sz=-t;} double wax=s.x+sx*s.cos+sz*s.sin,way=s.y+sy,waz=s.z+sz*s.cos-sx*s.sin;if(wx*(cameraX-wax)+ny*(cameraY-way)+wz*(cameraZ-waz)<=0)continue; /* The normal is transformed once per visible face and shared by its vertices. */ normalMatrix.transform(NORMAL.set((float)wx,(float)ny,(float)wz)); float outNx=NORMAL.x(),outNy=NORMAL.y(),outNz=NORMAL.z(); int normal=((int)(outNx*127)&255)|(((int)(outNy*127)&255)<<8)|(((int)(outNz*127)&255)<<16); for(Vertex v:f.vertices){ double vx=px+v.x,vy=py+v.y*cos-v.z*sin,vz=pz+v.y*sin+v.z*cos;double v2x=vx*SCALE,v2y=(24-vy)*SCALE,v2z=-vz*SCALE;if(s.u.hp==0){double t=v2y;v2y=.2+v2z;v2z=-t;} double gx=s.x+v2x*s.cos+v2z*s.sin,gy=s.y+v2y,gz=s.z+v2z*s.cos-v2x*s.sin; model.transformPosition(POSITION.set((float)(gx-cameraX),(float)(gy-cameraY),(float)(gz-cameraZ)));float dx=POSITION.x(),dy=POSITION.y(),dz=POSITION.z(); if(bulk){long offset=(long)bulkVertices*36L;if(offset+36L>BUFFER_BYTES)throw new IllegalStateException("LOD batch bounds");ModelVertex.write(nativeBuffer+offset,dx,dy,dz,col,v.u,v.v,OVERLAY,s.light,normal);bulkVertices++;}else{buffer.method_23919(dx,dy,dz,rr,gg,bb,1.0F,v.u,v.v,OVERLAY,s.light,outNx,outNy,outNz);} } } }
    /**
     * An empty crowd returns before any texture is baked. atlases must run before guardAtlases is
     * read below.
     */
    static void render(WorldRenderContext context,List<State> crowd){long renderStart=System.nanoTime(); bulkBatches=0; if(crowd.isEmpty()){lastRenderNs=0L;return;}class_243 view=context.camera().method_19326(); cameraX=view.field_1352;cameraY=view.field_1351;cameraZ=view.field_1350;class_4587.class_4665 pose=context.matrixStack().method_23760(); Matrix4f model=pose.method_23761(); Matrix3f normalMatrix=pose.method_23762(); atlases();
 // Passes 0 and 1 draw the bodies of side 0 and side 1; pass 2 draws the weapons of living units.
 // Each pass decides bulk afresh for its own consumer. The hand sits at the end of a 10-unit arm
 // from the shoulder: right=0 gives hy=12, hz=-2, and the weapon moves with the arm without
 // tilting.
 class_2960[] atlas={guardAtlases[0],guardAtlases[1],WHITE}; for(int a=0;a<atlas.length;a++){class_4588 consumer=context.consumers().getBuffer(class_1921.method_23578(atlas[a])); VertexBufferWriter vertexWriter=VertexBufferWriter.tryOf(consumer); bulk=vertexWriter!=null&&vertexWriter.canUseIntrinsics(); bulkVertices=0; if(bulk&&nativeBuffer==0L)nativeBuffer=MemoryUtil.nmemAllocChecked(BUFFER_BYTES); for(State s:crowd)if(a<2){if(s.u.side!=a)continue;part(HEAD,s,0,0,0,0,0xffffff,consumer,model,normalMatrix);part(BODY,s,0,0,0,0,0xffffff,consumer,model,normalMatrix);part(ARM_R,s,-5,2,0,s.right,0xffffff,consumer,model,normalMatrix);part(ARM_L,s,5,2,0,s.left,0xffffff,consumer,model,normalMatrix);part(LEG,s,-1.9f,12,0,s.gait,0xffffff,consumer,model,normalMatrix);part(LEG,s,1.9f,12,0,-s.gait,0xffffff,consumer,model,normalMatrix);}else if(s.u.hp>0){float hx=-6,hy=2+10*(float)Math.cos(s.right),hz=10*(float)Math.sin(s.right)-2;if(s.u.kind==2){part(BOW_MID,s,hx,hy,hz,0,0x765030,consumer,model,normalMatrix);part(BOW_TIP,s,hx,hy-5,hz+1,0,0x765030,consumer,model,normalMatrix);part(BOW_TIP,s,hx,hy+5,hz+1,0,0x765030,consumer,model,normalMatrix);part(STRING,s,hx,hy,hz,0,0xCAC1AA,consumer,model,normalMatrix);}
 else{part(BLADE,s,hx,hy,hz,0,0xC0C8CE,consumer,model,normalMatrix);part(CROSS,s,hx,hy,hz,0,0x899AA7,consumer,model,normalMatrix);part(GRIP,s,hx,hy,hz,0,0x62452C,consumer,model,normalMatrix);} if(s.u.kind==1){float sx=2+10*(float)Math.cos(s.left),sz=10*(float)Math.sin(s.left)-2;part(SHIELD,s,6,sx,sz,0,0x786044,consumer,model,normalMatrix);part(BOSS,s,6,sx,sz,0,0xABB7C0,consumer,model,normalMatrix);}}
 // Bulk vertices reach the consumer only through this push, once per texture. lastRenderNs covers
 // all three passes.
 if(bulk&&bulkVertices>0)try(MemoryStack stack=MemoryStack.stackPush()){vertexWriter.push(stack,nativeBuffer,bulkVertices,ModelVertex.FORMAT);bulkBatches++;}} lastRenderNs=System.nanoTime()-renderStart; }
}
