/*
 * Keeps every Renderable registered so far and, on the GL thread, renders each one that is not yet
 * ready. register and createPendingPrograms lock the same list, so a registration from another
 * thread cannot interleave with a pass.
 */
package hl.productor.fxlib;

import java.util.Vector;

public class ShaderRegistry{

    public static Vector<Renderable> programs = new Vector<Renderable>();

    public static  int register(Renderable prog){
        synchronized (programs){
            programs.add(prog);
            // Returns the list size after the add.
            return programs.size();
        }
    }

    public static void clearPrograms(){
        if(programs != null) {
            programs.clear();
        }
    }

    public static int createPendingPrograms(){
        synchronized (programs){
            int count = 0;

            int i;
            int size = programs.size();
            for(i=0; i < size; i++){
                Renderable prog = programs.get(i);

                if(!prog.isReady()){
                    prog.render();

                    count++;
                }
            }

            return  count;
        }
    }
}
