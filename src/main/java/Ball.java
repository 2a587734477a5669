/**
 * Moves a ball 12 units wide one frame at a time under integer gravity. It bounces the ball off a
 * fixed course of wall blocks, floor points, a sloped bottom, four brick rows and a paddle row,
 * all read from arrays this class does not declare. move() first advances x and y by the step for
 * the current time, then runs one chain of region tests inside the collide block. The first region
 * that matches calls computeAngle with a surface normal, snaps the ball onto the surface and calls
 * setVelocity with bounceVx and bounceVy. computeAngle writes the angle and bounceSign fields
 * those two methods read, so it must run before them; some regions also call resetBall or set
 * game.tallying.
 */
public final class Ball implements Updatable {
    private GameScreen game;
    public int x = bounds.x;
    public int y = bounds.y;
    public int startTick;
    public int time;
    /**
     * Added to the vertical speed once per tick in speedYAt; y grows downward, so a positive
     * vertical speed means falling.
     */
    private int gravity = 2;
    private int angle = 0;
    /**
     * Reset to 1 at the top of each move(); computeAngle can only change it to -1, and it signs
     * the cross term in bounceVx and bounceVy.
     */
    private int bounceSign = 0;
    public Vec2 velocity = new Vec2(0, 0);
    /**
     * Next free row of GameScreen.ballTrail; move() stops recording at 5000.
     */
    private int trailCount = 0;

    public Ball(GameScreen game) {
      this.game = game;
      this.x = bounds.x;
      this.y = bounds.y;
      // With angle 90, a bounce with t 0 uses table index 0 until computeAngle sets a contact
      // angle.
      this.angle = 90;
      this.trailCount=0;
    }

    private int speedYAt(int t)
    {
      // Vertical speed after t ticks: velocity.y -10, gravity 2 and t 3 give -4.
      return velocity.y + gravity * t;
    }

    private int bounceVx(int t)
    {
      int i,n,vx;
      // The index is 90-angle when t is 0 and otherwise twice the angle folded at 45: angle 30
      // gives 60 both ways, while angle 60 gives 30 for t 0 and 60 otherwise. t only picks this
      // index; the speed always comes from the current time.
      i=(t==0)?(90-angle):(angle<45)?(2*angle):(180-2*angle);
      n=(angle<45)?(-1):(1);
      // Dividing by 1000 undoes the thousandfold scale that computeAngle also uses when it
      // compares against cosTable.
      vx=(n*cosTable[i]*velocity.x+bounceSign*sinTable[i]*speedYAt(time))/1000;	//.(vx0*sin2T+vy0*cos2T)
      // Integer truncation: a result of 57 becomes 45.
      vx=vx*80/100;//for speed loss
      return vx;
    }

    private int bounceVy(int t)
    {
      int i,n,vy;
      i=(t==0)?(90-angle):(angle<45)?(2*angle):(180-2*angle);
      n=(angle<45)?(-1):(1);
      // Same index and sign rules as bounceVx with the two table terms swapped, so both components
      // must be taken from the same angle and bounceSign.
      vy=(bounceSign*(-sinTable[i])*velocity.x+n*cosTable[i]*speedYAt(time))/1000;	//.(-vx0*cos2T+vy0*sin2T)
      vy=vy*80/100;//for speed loss
      return vy;
    }

    /**
     * Newton iteration starting from a returns the floor square root: for a 10 the guesses go 10,
     * 5, 3 and stop once 3 no longer decreases.
     */
    private static int isqrt(int a)
    {
      int next,root;
      if(a<=0) return 0;//wrong input
      next=a;
      do{
        root=next;
        next=(next+a/next)>>1;
      }while(next<root);
      return root;
    }

    /**
     * Sets bounceSign and angle from the step (dx, dy) and a surface normal (nx, ny).
     * bounceSign becomes -1 only for the listed sign combinations, otherwise it keeps the 1 set at
     * the start of move().
     */
    private void computeAngle(int dx, int dy, int nx, int ny)
    {
      int dotP, T=0;
      try{
//alter bounceSign here
        if(nx<0&&ny>0&&dx>0)
          bounceSign=-1;
        else if(nx<0&&ny<0&&dx<0)
          bounceSign=-1;
        else if(nx>0&&ny>0&&dx>0)
          bounceSign=-1;
        else if(nx>0&&ny<0&&dx<0)
          bounceSign=-1;
        else if(nx<0&&ny==0&&dx>0&&dy>0)
          bounceSign=-1;
        else if(nx>0&&ny==0&&dx<0&&dy<0)
          bounceSign=-1;
        else if(nx==0&&ny>0&&dx>0&&dy<0)
          bounceSign=-1;
        else if(nx==0&&ny<0&&dx<0&&dy>0)
          bounceSign=-1;
        // Every sign combination above needs dx nonzero, so a zero step leaves bounceSign at 1 and
        // angle unchanged.
        if(dx==0&&dy==0) return;	//wrong input
        // Cosine between step and normal scaled by 1000: step (0,10) against normal (0,-10) gives
        // -100*1000/(10*10) = -1000; the loop below uses only its magnitude.
        dotP=(nx*dx+ny*dy)*1000/(isqrt(dx*dx+dy*dy)*isqrt(nx*nx+ny*ny));
        // first table index whose cosine the normalized dot product reaches
        while(T<90&&Math.abs(dotP)<cosTable[T])
          T++;
        angle = T;
      }
      catch(Exception e)
      {
        // A zero normal makes the divisor zero; the exception lands here, the inputs are printed
        // and angle keeps its old value.
        System.out.println("caculateSita Err:"+e+" SqrtRt("+dx*dx+"+"+dy*dy+") * SqrtRt("+nx*nx+"+"+ny*ny+")");
      }
    }

    private int stepX(int t)
    {
      // Reduces to velocity.x, so horizontal motion is constant between bounces.
      return velocity.x * (t) - velocity.x * (t - 1);
    }

    private int stepY(int t)
    {
      // Difference of the height formula at t and t-1, with speedYAt already holding gravity*t:
      // velocity.y 0, gravity 2 and t 3 give (18-9)-(8-4) = 5.
      return (speedYAt(t) * (t) - gravity * (t) * (t) / 2)
          - (speedYAt(t - 1) * (t - 1) - gravity * (t - 1) * (t - 1) / 2);
    }

    private void setVelocity(int vx, int vy)
    {
      velocity.x=vx;
      velocity.y=vy;
	  // startTick marks the frame of the bounce; time itself is never changed in this class.
	  startTick=GameScreen.frameTick;
    }

    public final void move() {
	  int fx,fy;//x and y after this frame's step
	  int dx,dy;//step of this frame before any bounce
      int obj=0;
      // The position moves before any test, so fx and fy below are post-step values and every snap
      // overwrites them.
      x += stepX(time);
      y += stepY(time);
      // Must be 1 before any computeAngle call, which only ever sets -1.
      bounceSign=1;
//collision checking
      try{
        fx=x;
        fy=y;
        dx=stepX(time);
        dy=stepY(time);
        // Each break collide skips every remaining check for the frame; a zero step skips them
        // all.
        collide:
        if(stepX(time)!=0||stepY(time)!=0)
        {
          if(fx+12>=leftBlocks[0][0]&&fx<leftBlocks[leftBlocks.length-1][0]&&fy<=leftBlocks[leftBlocks.length-1][1])
          {
            // The ball centre is fx+6, fy+6; left blocks are tested only when that centre is at
            // least 44 from ballCenters[0].
            if(isqrt((fx+6-ballCenters[0].x)*(fx+6-ballCenters[0].x)+(fy+6-ballCenters[0].y)*(fy+6-ballCenters[0].y))>=44)//assume not deeply inside corners
			{
	            // The first block left of the ball's right edge and below its top wins; the ball
	            // is placed 12 left of that block at its y.
	            for(obj=0;obj<leftBlocks.length;obj++)
	              if(fx+12>leftBlocks[obj][0]&&fy<leftBlocks[obj][1])
	              {
	     		    computeAngle(stepX(time),stepY(time),ballCenters[0].x-leftBlocks[obj][0],ballCenters[0].y-leftBlocks[obj][1]);
	     		    x=leftBlocks[obj][0]-12;
	                y=leftBlocks[obj][1];
	                setVelocity(bounceVx(0),bounceVy(0));
	                break collide;
	              }
	        }
          }
          // Passing the last left block's x by more than one unit reflects off a leftward normal.
          if(fx+12>leftBlocks[leftBlocks.length-1][0]+1)
          {
            computeAngle(stepX(time),stepY(time),-10,0);
            x=leftBlocks[leftBlocks.length-1][0]-12;
            setVelocity(bounceVx(0),bounceVy(0));
          }
          else
          {
          // Applies only while falling or level and when the bottom one step earlier was above the
          // last floor point, so a ball rising from below passes through.
          if(fx+12>floorPoints[0][0]&&fx<floorPoints[floorPoints.length-2][0]&&fy+12>floorPoints[0][1]&&fy<floorPoints[floorPoints.length-1][1]
                &&fy+12-stepY(time)<floorPoints[floorPoints.length-1][1]&&stepY(time)>=0)
          {
            if(isqrt((fx+6-ballCenters[1].x)*(fx+6-ballCenters[1].x)+(fy+6-ballCenters[1].y)*(fy+6-ballCenters[1].y))<56//assume not deeply inside corners
                &&isqrt((fx+6-ballCenters[2].x)*(fx+6-ballCenters[2].x)+(fy+6-ballCenters[2].y)*(fy+6-ballCenters[2].y))>=44)
			{
	            // Scans from point 1 to the first point the ball is left of or above; the normal
	            // runs from ballCenters[1] to that point and the ball is snapped onto the point
	            // before it.
	            for(obj=1;obj<floorPoints.length;obj++)
	              if(fx<floorPoints[obj][0]||fy+12<floorPoints[obj][1])
	              {
	     		    computeAngle(stepX(time),stepY(time),floorPoints[obj][0]-ballCenters[1].x,floorPoints[obj][1]-ballCenters[1].y);
	     		    x=floorPoints[obj-1][0];
	                y=floorPoints[obj-1][1]-12;
	                setVelocity(bounceVx(0),bounceVy(0));
	                break collide;
	              }
	        }
          }
          if(fx>midBlocks[midBlocks.length-1][0]&&fx<floorPoints[floorPoints.length-1][0]&&fy>floorPoints[floorPoints.length-1][1]&&velocity.x<=0)
          {
            computeAngle(stepX(time),stepY(time),10,0);
            x=floorPoints[floorPoints.length-1][0];
            setVelocity(bounceVx(1),bounceVy(1));
          }
          else if(fx>=floorPoints[floorPoints.length-1][0]&&fy+12>bounds.y&&stepY(time)>0)
          {
            computeAngle(stepX(time),stepY(time),0,-10);
            y=bounds.y;
            setVelocity(bounceVx(1),bounceVy(1));
            // A floor bounce leaving vertical speed within -1..1 ends the ball through
            // resetBall(1).
            if(velocity.y>=-1&&velocity.y<=1) {
			  game.resetBall(1);
			}
          }
          else
          {
          if((fx+12>=midBlocks[0][0]&&fx+12<=floorPoints[floorPoints.length-1][0]
              ||fx-stepX(time)<midBlocks[midBlocks.length-1][0]&&stepX(time)>0&&fy-stepY(time)>midBlocks[0][1])
              &&fy>=midBlocks[0][1]&&fy<=midBlocks[midBlocks.length-1][1])
          {
            if(isqrt((fx+6-ballCenters[2].x)*(fx+6-ballCenters[2].x)+(fy+6-ballCenters[2].y)*(fy+6-ballCenters[2].y))>=44)
			{
				// Stops one short of the last mid block, unlike the left block loop.
				for(obj=0;obj<midBlocks.length-1;obj++)
				  if(fx+12>midBlocks[obj][0]&&fy<midBlocks[obj][1])
		 		  {
		 			computeAngle(stepX(time),stepY(time),ballCenters[2].x-midBlocks[obj][0],ballCenters[2].y-midBlocks[obj][1]);
		 			x=midBlocks[obj][0]-12;
		            y=midBlocks[obj][1];
	                setVelocity(bounceVx(1),bounceVy(1));
		 			break collide;
		          }
			}
          }
          // Fires only in the frame the right edge crosses endWall's x while moving right below
          // endWall[0][1].
          if(fx+12-stepX(time)<=endWall[0][0]&&fx+12>endWall[0][0]
              &&fy>endWall[0][1]&&velocity.x>=0)
          {
            computeAngle(stepX(time),stepY(time),-10,0);
            x=endWall[0][0]-12;
            // setVelocity still runs after resetBall(0).
            if(fy+12>=endWall[1][1]) game.resetBall(0);
            setVelocity(bounceVx(1),bounceVy(1));
          }
          else if(fx>=startWall[0][0]&&fx+12<=endWall[0][0]&&fy+12>=lowerBlocks[0][1]&&fy+12>lowerBlocks[lowerBlocks.length-1][1]-(lowerBlocks[lowerBlocks.length-1][0]-fx)/20)
          {
            // The surface rises one unit per 20 left of the last lower block: with that block at
            // (400,300) and fx 200 the bottom must pass 290, and the normal (1,-20) follows that
            // slope.
            computeAngle(stepX(time),stepY(time),1,-20);
            // Picks the rightmost block whose x is at or left of fx, or block 0, whose y sets the
            // resting height.
            for(obj=lowerBlocks.length-1;obj>0&&fx<lowerBlocks[obj][0];obj--);
            y=lowerBlocks[obj][1]-12;
            setVelocity(bounceVx(0),bounceVy(0)*70/100);	// manual adjustment for the velocity base
          }
          else if(fx>startWall[0][0]&&fx+12<leftBlocks[0][0]&&fy<leftBlocks[0][1]-1)
          {
            computeAngle(stepX(time),stepY(time),0,10);
            y=leftBlocks[0][1]-1;
            setVelocity(bounceVx(1),bounceVy(1));
          }
          else if(fx<startWall[0][0])
          {
            computeAngle(stepX(time),stepY(time),10,0);
            x=startWall[0][0];
            setVelocity(bounceVx(1),bounceVy(1));
          }
		  else
		  {
          	boolean	hit=false;
//brick hitting
          	if(fx>=startWall[0][0]&&fx+12<=endWall[0][0]
          	     &&fy+12>brickOrigins[0].y&&fy<brickOrigins[4].y-brickSize[1])
          	{
          	  // Rows 0 to 3 hold bricks 21 apart starting at brickOrigins[i]; row 4 is tested
          	  // separately below.
          	  for(int i=0;i<4;i++)
          	  {
          	    int n=1, col=0, row=0;
         		// n is -1 while rising and 1 otherwise; it flips the vertical part of the brick
         		// normal.
         		for(int j=0;j<(speedYAt(time)<0?1:0);j++) n=-n;
                for(int j=0;j<brickCounts[i];j++)
                {
                  // A brick counts when the ball overlaps its column and the ball's bottom lies in
                  // this row's band or crossed the previous row's top this frame.
                  if(fx>brickOrigins[i].x+j*21-12&&fx<brickOrigins[i].x+j*21+brickSize[0]
                 	 &&((fy+12>brickOrigins[i].y&&fy+12<brickOrigins[i+1].y)||(i>0&&fy+12-stepY(time)<brickOrigins[i-1].y
                 		     &&fy+12>brickOrigins[i-1].y)))
                  {
                  	if(fy+12>brickOrigins[i].y&&fy+12<brickOrigins[i+1].y)
                  		row=i;
			        else row=i-1;
			        col=brickCounts[row];
			        // A rising ball hits only with its top above the brick's middle; otherwise hit
			        // stays false and the scan goes on.
			        if((speedYAt(time)<0&&fy<brickOrigins[row].y+brickSize[1]/2)||speedYAt(time)>0)
			        {
                		// When the ball straddled the row top both before and after the step, the
                		// column comes from the previous x: the first brick starting right of it,
                		// or the one before when moving left, or straight down with the old x not
                		// past that brick's right edge minus 12.
                		if(fy-stepY(time)<brickOrigins[row].y&&fy-stepY(time)+12>brickOrigins[row].y
							&&fy<brickOrigins[row].y&&fy+12>brickOrigins[row].y)
                        {
                			for(int k=0;k<brickCounts[row];k++)
                			if(fx-stepX(time)<brickOrigins[row].x+k*21)
                			{
		                        if(stepX(time)<=0&&(stepX(time)==0?(fx-stepX(time)<=brickOrigins[row].x+k*21+brickSize[0]-12):true)) col=k-1;
		                        else col=k;
                			    break;
                            }
		                }
               			else col=j;
                        hit=true;
                        break;
                	}
                  }
                }
                if(hit)
                {
                  // A previous centre left of the brick middle bounces off a left-up normal,
                  // except column 0 of even rows, which goes right; only a falling ball is moved
                  // sideways.
                  if(fx-stepX(time)+6<=brickOrigins[row].x+col*21+brickSize[0]/2
                	  &&!(col==0&&(row%2==0)))
                  {
          		    computeAngle(stepX(time),stepY(time),-10,n*(-10));
                    if(speedYAt(time)>0)x=brickOrigins[row].x+col*21-12;
                  }
                  else
                  {
          		    computeAngle(stepX(time),stepY(time),10,n*(-10));
                    if(speedYAt(time)>0)x=brickOrigins[row].x+col*21+brickSize[0];
                  }
                  if(speedYAt(time)<0)y=brickOrigins[row].y+brickSize[1];
				  // A falling ball that started above the row sits 6 above its top, otherwise at
				  // the row top.
				  if(speedYAt(time)>0)
					if(fy-stepY(time)<brickOrigins[row].y)y=brickOrigins[row].y-6;
					else y=brickOrigins[row].y;
				  setVelocity(bounceVx(1)*90/100,bounceVy(1)*90/100);
				  // A reflected speed still pointing into the side the ball was placed at is
				  // reversed; either way the row loop ends.
				  if(velocity.x>0&&x==brickOrigins[row].x+col*21-12)	//right bound of the brick
                  {
                    velocity.x=-velocity.x;
                    break;
                  }
				  else if(velocity.x<0&&x==brickOrigins[row].x+col*21+brickSize[0]) //left bound
					 velocity.x=-velocity.x;
                  break;
                }
              }
            }
		    // Row 4 uses paddleSize for its band and slot width but keeps the 21 pitch.
		    if(fx>0&&fx<endWall[0][0]&&fy+12>brickOrigins[4].y&&fy<brickOrigins[4].y+paddleSize[1])
		    {
              hit=false;
              int n=0, col=0;
              for(int j=0;j<brickCounts[4];j++)
              if(fx>brickOrigins[4].x+j*21-12&&fx<brickOrigins[4].x+j*21+paddleSize[0])
              {
            	col=j;
            	hit=true;
            	break;
              }
              if(hit)
              {
                // n is 1 about one time in three, and then the ball is placed on the side opposite
                // the normal, except col 10 and up on the left branch and col 0 on the right.
                n=Math.abs(GameScreen.random.nextInt()%3)==0?1:0;	//for possibility
                if(fx+6<=brickOrigins[4].x+col*21+brickSize[0]/2+1&&col!=0)
                {
     		      computeAngle(dx,dy,-10,0);
                  if(n!=0&&col<10) x=brickOrigins[4].x+col*21+brickSize[0];
                  else x=brickOrigins[4].x+col*21-12;
                }
                else
                {
     		      computeAngle(dx,dy,10,0);
                  if(n!=0&&col!=0) x=brickOrigins[4].x+col*21-12;
				  else x=brickOrigins[4].x+col*21+brickSize[0]; //right bound
                }
                setVelocity(bounceVx(1),bounceVy(1));
                break collide;
              }
		    }
            if(fy>brickOrigins[4].y+paddleSize[1]/2&&fy+12<lowerBlocks[0][1])
		    {
              // j runs one past brickCounts[4] to find the first slot edge right of x; the tally
              // starts when that slot is listed in bonusSlots for the current bonus.
              for(int j=0;j<brickCounts[4]+1;j++)
			  if(x<brickOrigins[4].x+j*21)
			  {
				// The first four bonusSlots entries for the current bonusIndex are checked; one
				// match sets tallying.
				for(int k=0;k<4;k++)
				if(j==bonusSlots[game.bonusIndex][k]){
					game.tallying=true;
					break;
				}
				break;
			  }
            }
          }//end brick collision
          }
          }
        }//end analysis
      }
      catch(Exception e)
      {
        // Any exception in the checks is printed with the position; the step already taken stands.
        System.out.println("collide Err: "+e+" ("+x+","+y+")");
      }
	  //record the position
	  if(trailCount<5000&&GameScreen.recordTrail)
	  {
	    // Recorded after any snap, so the trail holds corrected positions.
	    GameScreen.ballTrail[trailCount][0]=x;
	    GameScreen.ballTrail[trailCount][1]=y;
	    trailCount++;
	  }
    }
}
