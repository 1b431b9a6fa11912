/*
 * A game item whose kind selects its drawing, with a tick-driven phase state machine animating the
 * disc kinds. updateState runs once per tick, startPhase or startFlash begin animations, and paint
 * reads phase and timer to pick the disc segment image. Kind 4 restarts the cycle by itself when
 * its cooldown runs out. preload draws each kind's images before any painting.
 */
import javax.microedition.lcdui.Graphics;

public class TItem {

	public TPoint pos;
	public int size,halfSize,kind,timer,cooldown,phase,cooldownReset;
        /**
         * segments is the number of disc image steps; phaseLength times the opening and closing
         * phases, and longPhaseLength the hold between them.
         */
        public int segments=5,phaseLength=10,longPhaseLength=150;
	/**
	 * An item built this way has size 0, so paint draws nothing for it.
	 */
	public TItem() {
            pos = new TPoint(0, 0);
            size = 0;
            kind = 0;
            timer = 0;
            cooldown = 0;
            phase = 0;
            cooldownReset = 0;

	}

	public TItem(int k,int s,int x,int y,int cd) {
		pos = new TPoint(x,y);
		size = s;
                halfSize = size/2;
		kind = k;
		cooldownReset=cd;
		cooldown=cd;
	}

        /**
         * Only an idle item (phase 0) starts the cycle; a call during a cycle or a flash is
         * ignored.
         */
        public final void startPhase(){
            if(phase==0){
                timer= phaseLength;
                phase=2;
            }
        }

        /**
         * Unlike startPhase, this interrupts any phase, including a running cycle, and returns to
         * idle afterwards.
         */
        public final void startFlash(){
                timer= 10;
                phase=1;
        }


        /**
         * Phases run 0 idle, 1 flash, 2 opening, 3 hold, 4 closing, then back to 0. Each timed
         * phase decrements first and switches only once timer drops below 0, so a timer of 10
         * lasts 11 calls.
         */
        public final void updateState(){
            switch (phase){
                case 0: {
                    // Only kind 4 counts down while idle, restarting the cycle when cooldown drops
                    // below 0; with cd 3 that takes 4 idle calls, and the count pauses while a
                    // cycle runs.
                    if (kind==4){
                        cooldown--;
                        if(cooldown < 0){
                        startPhase();
                        cooldown = cooldownReset;
                        }
                    }
                    break;
                }
                case 1: {
                    timer--;
                    if(timer<0)
                       phase=0;
                    break;
                }
                case 2: {
                    timer--;
                    if(timer<0){
                       phase=3;
                       timer=longPhaseLength;
                    }
                    break;
                }
                case 3: {
                    timer--;
                    if(timer<0){
                       phase=4;
                       timer=phaseLength;
                    }
                    break;
                }
                case 4: {
                    timer--;
                    if(timer<0)
                       phase=0;
                    break;
                }
            }
        }
      
	public void preload(Graphics g){
            switch(kind) {
                case 0: {
                    TItemDisplay.paintBlackHole(g,pos, size);
                    break;
                }

                case 1: {
                    TItemDisplay.drawDiscImage(g,pos, size, 0xff00ff, 0xffff00, 0);
                    break;
                }

                case 2: {
                    for (int idx = 0; idx < segments; idx++) {
                        TItemDisplay.drawDiscImage(g,pos, size, 0xff00ff, 0xffff00, idx);
                    }
                    break;
                }

                case 3: {
                    for (int idx = 0; idx < 3; idx++) {
                        TItemDisplay.paintStar(g,pos, size, idx);
                    }
                    break;
                }

                case 4: {
                    for (int idx = 0; idx < segments; idx++) {
                        TItemDisplay.drawDisc(g,pos, size, 0xffff00, 0xff00, idx);
                    }
                }
            }
        }

	public void paint(Graphics g){
            if(size<1) return;

            switch(kind){
                case 0:	{
                    TItemDisplay.paintBlackHole(g,pos, size);
                    break;
                }
                case 1:	{
                    // While opening, the segment index rises from 0 at timer 10 to segments at
                    // timer 0 ((10-4)*5/10 = 3 at timer 4); closing runs it back down, and the
                    // hold draws nothing.
                    if(phase==2)
                        TItemDisplay.drawDiscImage(g,pos, size, 0x4F00, 0xff00,(phaseLength-timer)*segments/phaseLength);
                    else if(phase==4)
                         TItemDisplay.drawDiscImage(g,pos, size, 0x4F00, 0xff00,timer*segments/phaseLength);
                    else if(phase==3){
                    }else{
                        TItemDisplay.drawDiscImage(g,pos, size, 0x4F00, 0xff00,0);
                    }
                    break;
                }
                case 2:	{
                    if(phase==2)
                        TItemDisplay.drawDiscImage(g,pos, size, 0x4F00, 0xff00,(phaseLength-timer)*segments/phaseLength);
                    else if(phase==4)
                         TItemDisplay.drawDiscImage(g,pos, size, 0x4F00, 0xff00,timer*segments/phaseLength);
                    else if(phase==3){
                    }else if(phase==1){
                         // Only kind 2 has its own flash colouring; kinds 1 and 4 draw their idle
                         // image while flashing.
                         TItemDisplay.drawDiscImage(g,pos, size, 0xffff00, 0xff0000,0);
                    }else
                        TItemDisplay.drawDiscImage(g,pos, size, 0x4F00, 0xffff00,0);
                    break;
                }

                // The phase number goes straight through as the star frame index.
                case 3: 	TItemDisplay.paintStar(g, pos, size,phase);
                        break;

                case 4: 	{
                    if(phase==2)
                        TItemDisplay.drawDiscImage(g,pos, size, 0xff8f00, 0xffff00,(phaseLength-timer)*segments/phaseLength);
                    else if(phase==4)
                         TItemDisplay.drawDiscImage(g,pos, size, 0xff8f00, 0xffff00,timer*segments/phaseLength);
                    else if(phase==3){
                    }else
                        TItemDisplay.drawDiscImage(g,pos, size, 0xff8f00, 0xffff00,0);
                    break;
                }
            }
                
	}

}
