/*
 * Reads a whitespace-separated text file of four-jet events and fills AIDA clouds that compare
 * generated and reconstructed event quantities. The constructor opens the shared Scanner and runs
 * analyze at once, so all plotting happens during construction. analyze reads each event as a
 * fixed block of 43 numbers, derives dijet opening-angle cosines, and calls plotVars for every
 * event and again for events inside a reconstructed-energy window.
 */
package org.jalbeno.contrib.Cassell.recon.analysis;

import hep.physics.vec.BasicHep3Vector;
import hep.physics.vec.Hep3Vector;
import hep.physics.vec.VecOp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.jalbeno.util.Driver;
import org.jalbeno.util.aida.AIDA;

public class Analyze4QRecon extends Driver
{
    /** Instance of AIDA that we'll use for fills */
    private AIDA aida = AIDA.defaultInstance();
    
    /**
     * Entry limit passed to every cloud1D and cloud2D call.
     */
    int mx=10000000;

    /**
     * Read by analyze and closed at its end, so the file can be consumed only once.
     */
    Scanner inf;
    
    String pre;
    
    /**
     * Event-type labels indexed by pvar[0] truncated to int, so 1.9 maps to index 1; a value
     * outside 0 to 2 throws ArrayIndexOutOfBoundsException in plotVars.
     */
    String[] etype={"nonres","ZZ","WW"};


    public Analyze4QRecon(String inname)
    {
        File file = new File(inname);
        try {
            inf = new Scanner(new FileInputStream(file));
        }
        catch(IOException x) {
            // A missing or unreadable file is rethrown unchecked, so construction fails before any
            // plotting.
            throw new UncheckedIOException(x);
        }
        analyze();
       
    }

    
    protected void analyze()
    {
        boolean done=false; // loop over all events
        
        while(true) {
        
            // Per-event block order is 16 generated jet values, 6 generated variables, 16
            // reconstructed jet values and 5 reconstructed variables; jet values are four groups
            // of four.
            double[] pval = new double[16];
            double[] rval = new double[16];
            double[] pvar = new double[6];
            double[] rvar = new double[5];
        
            // loop over all mc values
            
            for(int i=0; i<pval.length; i++) {
                try {
                    pval[i] = inf.nextDouble();
                }
                catch(NoSuchElementException x) {
                    // Running out of input while reading these first 16 values ends the loop and
                    // drops any partial event; running out in the later blocks is not caught and
                    // propagates.
                    if (inf.hasNext()) throw x; // a token that is not a number, not the end
                    done=true;
                    break;
                }
            }
            
            if(done) break;

            // loop over all mc variables
            
            for(int i=0; i<pvar.length; i++) {
                pvar[i] = inf.nextDouble();
            }
            
            // loop over all recon values
            
            for(int i=0; i<rval.length; i++) {
                rval[i] = inf.nextDouble();
            }
            
            // loop over all recon variables
            
            for(int i=0; i<rvar.length; i++) {
                rvar[i] = inf.nextDouble();
            }
            
            double Gdj12ct=0,Rdj12ct=0;
            
            // Both cosines stay 0 unless the generated and reconstructed first dijet masses are
            // both positive.
            if((pvar[4]>0) && (rvar[3]>0)) {
                
                // Components 0-2 and 4-6 are the momenta of jets one and two, and their sum is the
                // first dijet momentum; jets three and four form the second, and every fourth
                // value is left out.
                Hep3Vector GP1 = new BasicHep3Vector(pval[0]+pval[4],pval[1]+pval[5],pval[2]+pval[6]);
                
                Hep3Vector GP2 = new BasicHep3Vector(pval[8]+pval[12],pval[9]+pval[13],pval[10]+pval[14]);
                
                
                Hep3Vector RP1 = new BasicHep3Vector(rval[0]+rval[4],rval[1]+rval[5],rval[2]+rval[6]);
                
                Hep3Vector RP2 = new BasicHep3Vector(rval[8]+rval[12],rval[9]+rval[13],rval[10]+rval[14]);
                
                // Cosine of the opening angle: for GP1=(1,0,0) and GP2=(1,1,0) the dot product is
                // 1 and the magnitudes are 1 and about 1.414, giving about 0.707.
                Gdj12ct=VecOp.dot(GP1,GP2)/GP1.magnitude()/GP2.magnitude();
                Rdj12ct=VecOp.dot(RP1,RP2)/RP1.magnitude()/RP2.magnitude();
            }

            // Every event fills the No cut/ folder; the window below adds a second fill only for
            // reconstructed energy strictly between 750 and 1100, so 750 itself fails.
            plotVars("No cut/",pvar,rvar,Gdj12ct,Rdj12ct);
           
            // event selection
            if((rvar[0]>750.0) && (rvar[0]<1100.0)){
                plotVars("Rec evtEcut/",pvar,rvar,Gdj12ct,Rdj12ct);
            }
        }
        inf.close();
        
        return;
    }
    
    public void plotVars(String pre, double[] pvar,double[] rvar,double gct12,double rct12) {
        
        int type= (int)pvar[0];
        
        // event mc energy
        aida.cloud1D(pre+"Gen/All/Event Energy",mx).fill(pvar[1]);
        // Each quantity is filled twice, once in an All folder and once in the folder for the
        // event type.
        aida.cloud1D(pre+"Gen/"+etype[type]+"/Event Energy",mx).fill(pvar[1]);
        
        // event rc energy
        aida.cloud1D(pre+"Rec/All/Event Energy",mx).fill(rvar[0]);
        aida.cloud1D(pre+"Rec/"+etype[type]+"/Event Energy",mx).fill(rvar[0]);
        
        // costheta of thrust axis
        aida.cloud1D(pre+"Gen/All/cos(thrust)",mx).fill(pvar[3]);
        aida.cloud1D(pre+"Gen/"+etype[type]+"/cos(thrust)",mx).fill(pvar[3]);
        
        aida.cloud1D(pre+"Rec/All/cos(thrust)",mx).fill(rvar[2]);
        aida.cloud1D(pre+"Rec/"+etype[type]+"/cos(thrust)",mx).fill(rvar[2]);
        
        // theta of thrust axis
        aida.cloud1D(pre+"Gen/All/thrust theta",mx).fill(Math.acos(pvar[3]));
        // Math.acos turns the cosine into an angle in radians from 0 to pi; a cosine outside
        // [-1,1] gives NaN.
        aida.cloud1D(pre+"Gen/"+etype[type]+"/thrust theta",mx).fill(Math.acos(pvar[3]));
        
        aida.cloud1D(pre+"Rec/All/thrust theta",mx).fill(Math.acos(rvar[2]));
        aida.cloud1D(pre+"Rec/"+etype[type]+"/thrust theta",mx).fill(Math.acos(rvar[2]));
        
        // oblateness
        aida.cloud1D(pre+"Gen/All/oblateness",mx).fill(pvar[2]);
        aida.cloud1D(pre+"Gen/"+etype[type]+"/oblateness",mx).fill(pvar[2]);
        
        aida.cloud1D(pre+"Rec/All/oblateness",mx).fill(rvar[1]);
        aida.cloud1D(pre+"Rec/"+etype[type]+"/oblateness",mx).fill(rvar[1]);
        
        // mc dijet mass
        aida.cloud1D(pre+"Gen/All/dijet M",mx).fill(pvar[4]);
        aida.cloud1D(pre+"Gen/"+etype[type]+"/dijet M",mx).fill(pvar[4]);
        
        // rc dijet mass
        aida.cloud1D(pre+"Rec/All/dijet M",mx).fill(rvar[3]);
        aida.cloud1D(pre+"Rec/"+etype[type]+"/dijet M",mx).fill(rvar[3]);

        // mc dijet mass
        aida.cloud1D(pre+"Gen/All/dijet M",mx).fill(pvar[5]);
        // The second dijet mass goes into the same dijet M cloud as the first, so that cloud gets
        // two entries per event.
        aida.cloud1D(pre+"Gen/"+etype[type]+"/dijet M",mx).fill(pvar[5]);
        
        // rc dijet mass
        aida.cloud1D(pre+"Rec/All/dijet M",mx).fill(rvar[4]);
        aida.cloud1D(pre+"Rec/"+etype[type]+"/dijet M",mx).fill(rvar[4]);
        
        // mc dijet mass2
        aida.cloud2D(pre+"Gen/All/dijet M2 vs M1",mx).fill(pvar[4],pvar[5]);
        aida.cloud2D(pre+"Gen/"+etype[type]+"/dijet M2 vs M1",mx).fill(pvar[4],pvar[5]);
        
        // rc dijet mass
        aida.cloud2D(pre+"Rec/All/dijet M2 vs M1",mx).fill(rvar[3],rvar[4]);
        aida.cloud2D(pre+"Rec/"+etype[type]+"/dijet M2 vs M1",mx).fill(rvar[3],rvar[4]);
        
        // mc dijet angle
        aida.cloud1D(pre+"Gen/All/dj12 ct",mx).fill(gct12);
        aida.cloud1D(pre+"Gen/"+etype[type]+"/dj12 ct",mx).fill(gct12);

        // rc dijet angle
        aida.cloud1D(pre+"Rec/All/dj12 ct",mx).fill(rct12);
        aida.cloud1D(pre+"Rec/"+etype[type]+"/dj12 ct",mx).fill(rct12);

    }
    
}
