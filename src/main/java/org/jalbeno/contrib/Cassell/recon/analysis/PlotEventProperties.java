/*
 * Turns one event's reconstructed particles and jets into AIDA histograms and clouds. It first
 * derives per-jet energy, mass, particle count and a second moment, then walks the particle list
 * to count charged tracks, leptons and high impact-parameter tracks and to sum visible energy,
 * momentum and transverse momentum. A separate jet list gives the lepton-to-jet energy fractions,
 * and EventShape gives oblateness and the thrust axis. Every plot is filled for all events, then
 * again under a sub-path for events with |cos θ_thrust| < 0.95, and again for those that also pass
 * the visible energy and Pt windows.
 */
package org.jalbeno.contrib.Cassell.recon.analysis;

import hep.physics.jet.EventShape;
import hep.physics.vec.BasicHep3Vector;
import hep.physics.vec.BasicHepLorentzVector;
import hep.physics.vec.Hep3Vector;
import hep.physics.vec.HepLorentzVector;
import hep.physics.vec.VecOp;

import java.util.ArrayList;
import java.util.List;

import org.jalbeno.event.ReconstructedParticle;
import org.jalbeno.util.aida.AIDA;

/**
 * The fields are only read, never written, by makePlots, so each call fills plots from its
 * arguments alone.
 */
public class PlotEventProperties
{
  private AIDA aida = AIDA.defaultInstance();
  
  /**
   * Entry limit passed to every cloud1D and cloud2D call.
   */
  int mx = 2000000;
  
  /**
   * Strict window on summed visible energy, used with the Pt window only in the innermost plot
   * block.
   */
  double visEmin = 100.;
  double visEmax = 500.;
  
  double visPtmin = 20.;
  double visPtmax = 400.;
  
  /**
   * Momentum bin edges for tracks: a track's bin is the number of edges its momentum exceeds,
   * giving bins 0, 1 or 2.
   */
  double[] plims = new double[]{1.0,2.0};
  
  /**
   * Threshold on impact-parameter significance for both the plain and the scaled significance.
   */
  double hicut=3;
  /**
   * Divisors applied to the d0 and z0 significances before forming the scaled significance.
   */
  double ed0c=2.16;
  double ez0c=1.29;
  /**
   * Momentum above which a high-significance track is also counted in the hiP counters.
   */
  double hpcut=2;
  
  /**
   * A lepton whose energy exceeds this fraction of its jet's energy counts as isolated.
   */
  double efraccut=0.60;
  /**
   * Energy a lepton must exceed to count as high-energy, both in the particle loop and in the jet
   * fraction loop.
   */
  double hiElepcut=5.0;
  
  
  /**
   * The arrays nj, ncmj, pnj and pncmj are indexed in parallel with ycuts, so each must be at
   * least ycuts.length long. Every charged particle in rpl must carry at least one track. The jets
   * list feeds the jet variables, while jetl feeds only the lepton energy fraction.
   */
  public void makePlots(String pre,List<ReconstructedParticle> rpl,
      List<ReconstructedParticle> jets,double[] ycuts,int[] nj,int[] ncmj, int[] pnj, int[] pncmj,
      List<ReconstructedParticle> jetl)
  {
        // global quantities
    
    int np = 0;
    int nch = 0;
    int nlepton = 0;
    int nHEl = 0;
    int nisol = 0;
    double visE = 0;
    double visPt = 0;
    
    double nhiT = 0.;
    double nhiT2 = 0.;
    double nhihpT=0.;
    double nhihpT2 = 0.;

    // jet variables
    
    int njets = jets.size();
    int[] npj = new int [njets];
    double[] jE = new double[njets];
    double[] jM = new double[njets];
    double[] m2 = new double[njets];
    
// charged track impact parameter info
    
    List<Double> D0 = new ArrayList<Double>();
    List<Double> eD0 = new ArrayList<Double>();
    List<Double> Z0 = new ArrayList<Double>();
    List<Double> eZ0 = new ArrayList<Double>();
    List <Integer> pbin = new ArrayList<Integer>();
    
// loop over jets and get jet variables
    
    for(int i=0;i<njets;++i)
    {
      jE[i] = jets.get(i).getEnergy();
      // Jet mass is sqrt(E² − |p|²) from the jet four-momentum. For example, E=50 and |p|=40 gives
      // 30.
      jM[i] = Math.sqrt(jets.get(i).getEnergy()*jets.get(i).getEnergy() -
          jets.get(i).getMomentum().magnitudeSquared());
      npj[i] = jets.get(i).getParticles().size();
            
// second moment
      
      double ptsq = 0.;
      
      for (ReconstructedParticle p : jets.get(i).getParticles())
      {
        double pmag = p.getMomentum().magnitude();
        // Cosine of the angle between the particle and the jet axis, so stsq is sin² and
        // pmag²·stsq is the particle's squared momentum transverse to the jet.
        double ct = VecOp.dot(jets.get(i).getMomentum(),p.getMomentum())/pmag/jets.get(i).getMomentum().magnitude();
        double stsq = 1-ct*ct;
        
        ptsq += pmag*pmag*stsq;
      }
      // Root of the summed transverse momentum squared, over the jet momentum. For example, two
      // particles each with 3 transverse to a jet of |p|=50 give sqrt(18)/50 ≈ 0.085.
      m2[i] = Math.sqrt(ptsq)/jets.get(i).getMomentum().magnitude();
    }
      
// loop over particles
      
    Hep3Vector P = new BasicHep3Vector();
    List<HepLorentzVector> lvl = new ArrayList<HepLorentzVector>();
    
    for(ReconstructedParticle p : rpl)
    {
      ++np;
      
      double e = p.getEnergy();
      Hep3Vector mom = p.getMomentum();
      
      lvl.add(new BasicHepLorentzVector(e,mom));
      // Vector sum of all particle momenta, used with visE for the visible invariant mass.
      P = VecOp.add(P,mom);
      
      visE += e;
      
      // Scalar sum of each particle's transverse momentum. For p=(3,4,12), sqrt(169−144) adds 5.
      visPt += Math.sqrt(mom.magnitudeSquared() - (mom.z()*mom.z()));
      
      if(p.getCharge() != 0.0)
      {
        ++nch;
        
        int type = Math.abs(p.getType());
        
        // Type 0 particles are counted as leptons by mass alone (below 0.11). Types ±11 and ±13
        // are counted without a mass check.
        if (type == 0)
        {
          if(p.getMass() < 0.11)
          {
            ++nlepton;
            
            if(p.getEnergy() > hiElepcut)
            {
              ++nHEl;
            }
          }
        }
        else if ( type == 11 || type == 13 )
        { 
          ++nlepton;
          
          if(p.getEnergy() > hiElepcut)
          {
            ++nHEl;
          }
        }
        
        // Only the first track is used. Parameters 0 and 3 are taken as d0 and z0, and the
        // matching error-matrix diagonals give their variances.
        double d0 = p.getTracks().get(0).getTrackParameter(0);
        double z0 = p.getTracks().get(0).getTrackParameter(3);
        
        double ed0 = Math.sqrt(p.getTracks().get(0).getErrorMatrix().diagonal(0));
        double ez0 = Math.sqrt(p.getTracks().get(0).getErrorMatrix().diagonal(3));
        
// momentum bin of the track
        
        int pb=0;
        
        // The loop stops at the first edge not exceeded. With plims {1,2}, p=0.5 gives bin 0,
        // p=1.5 gives 1 and p=3 gives 2.
        for(int i=0;i<plims.length && mom.magnitude() > plims[i];++i)
        {
          ++pb;
        }
        pbin.add(pb);
        
        D0.add(d0);
        eD0.add(ed0);
        Z0.add(z0);
        eZ0.add(ez0);
        
        // RMS of the two significances. With d0/ed0=4 and z0/ez0=2, sqrt(0.5·(16+4)) ≈ 3.16, which
        // exceeds hicut=3.
        double ipsig = Math.sqrt(0.5*( d0*d0/ed0/ed0 + z0*z0/ez0/ez0 ));
              
        if(ipsig > hicut) ++nhiT;
        
        // Same as ipsig but each significance is first divided by ed0c or ez0c. For the 4 and 2
        // above, 4/2.16≈1.85 and 2/1.29≈1.55 give ≈1.71, which is not counted.
        double ipsigc = Math.sqrt(0.5*( d0*d0/ed0/ed0/ed0c/ed0c + z0*z0/ez0/ez0/ez0c/ez0c ));
                
        if(ipsigc > hicut) ++nhiT2;
        
        if(mom.magnitude() > hpcut)
        {
          if(ipsig > hicut) ++nhihpT;
          if(ipsigc > hicut) ++nhihpT2;
        }
      }
    }
    
    List<Double> fracl = new ArrayList<Double>();
    
// loop over jets and get lepton energy fraction
    
    for(ReconstructedParticle jet : jetl)
    {
      // Unlike the particle loop, only types ±11 and ±13 are considered here, so type-0 leptons
      // never enter fracl or nisol.
      for(ReconstructedParticle p : jet.getParticles())
      {
        if(p.getCharge() != 0.0)
        {
          int type = Math.abs(p.getType());
          
          if ( type == 11 || type == 13 )
          { 
            if(p.getEnergy() > hiElepcut)
            {
              // For example, a 30 GeV lepton in a 40 GeV jet gives 0.75, which exceeds 0.60 and
              // counts as isolated.
              double efrac = p.getEnergy()/jet.getEnergy();
              fracl.add(efrac);
              if (efrac > efraccut) ++nisol;
            }
          }   
        }
      }
    }
      
// Invariant mass  
        
    double M = 0;
    // When visible energy does not exceed the summed momentum, arg is not positive and M stays 0
    // rather than becoming NaN.
    double arg = visE*visE - P.magnitudeSquared();
    
    if (arg > 0) M = Math.sqrt(arg);
    
// Event shape variables
    
    EventShape es = new EventShape();
    es.setEvent(lvl);
    
    Hep3Vector thrusta = es.thrustAxis();
    double ob = es.oblateness();
    // Absolute cosine of the thrust axis polar angle, in [0,1], which drives the cuts below.
    double ctthr = Math.abs(thrusta.z()/thrusta.magnitude());
    
// Plots
    
    aida.cloud1D(pre+"/vis Energy",mx).fill(visE);
    // Bins of width one centred on integers, so each count 0 to 99 lands in its own bin.
    aida.histogram1D(pre+"/Total # particles",100,-0.5,99.5).fill(np);
    aida.histogram1D(pre+"/Total # charged particles",100,-0.5,99.5).fill(nch);
    aida.histogram1D(pre+"/Total # leptons",20,-0.5,19.5).fill(nlepton);
    aida.histogram1D(pre+"/Total # HE leptons",20,-0.5,19.5).fill(nHEl);
    aida.histogram1D(pre+"/Total # isoHE leptons",20,-0.5,19.5).fill(nisol);
    
    // One entry per high-energy lepton found in jetl, so an event may add zero or several entries.
    for(int i=0;i<fracl.size();++i)
    {
      aida.histogram1D(pre+"/frac jetE from lepton",100,0.,1.0).fill(fracl.get(i));
    }
    
    aida.histogram1D(pre+"/Total # HimpT",20,-0.5,19.5).fill(nhiT);
    aida.histogram1D(pre+"/Total # HimpT2",20,-0.5,19.5).fill(nhiT2);
    aida.histogram1D(pre+"/# hiP HimpT",20,-0.5,19.5).fill(nhihpT);
    aida.histogram1D(pre+"/# hiP HimpT2",20,-0.5,19.5).fill(nhihpT2);
    aida.cloud1D(pre+"/vis Mass",mx).fill(M);
    aida.cloud1D(pre+"/vis Pt",mx).fill(visPt);
    aida.histogram1D(pre+"/Oblateness",100,-1.0,1.0).fill(ob);
    aida.histogram1D(pre+"/CosTheta thrust axis",100,0.,1.0).fill(ctthr);
    
    aida.histogram1D(pre+"/njets",5,-0.5,4.5).fill(njets);
    
    for(int i=0;i<njets;++i)
    {
      aida.histogram1D(pre+"/# particles per jet",100,-0.5,99.5).fill(npj[i]);
      
      aida.cloud1D(pre+"/jet Energy",mx).fill(jE[i]);
      aida.cloud1D(pre+"/jet Mass",mx).fill(jM[i]);
      aida.cloud1D(pre+"/jet moment2",mx).fill(m2[i]);
    }
    // The 2D jet plots need exactly two jets, so jE[1] and jM[1] exist.
    if(njets==2) 
    {
      aida.cloud2D(pre+"/jet E1 vs E0",mx).fill(jE[0],jE[1]);
      aida.cloud2D(pre+"/jet M1 vs M0",mx).fill(jM[0],jM[1]);
    }
    
    for(int i=0;i<ycuts.length;++i)
    {
      // The ycut value is printed into the plot name, so each cut gets its own histogram, e.g.
      // "/Durham 0.005 njets".
      aida.histogram1D(pre+"/Durham "+ycuts[i]+" njets",10,-0.5,9.5).fill(nj[i]);
      aida.histogram1D(pre+"/CMDurham "+ycuts[i]+" njets",10,-0.5,9.5).fill(ncmj[i]);
      aida.histogram1D(pre+"/Perfect Durham "+ycuts[i]+" njets",10,-0.5,9.5).fill(pnj[i]);
      aida.histogram1D(pre+"/Perfect CMDurham "+ycuts[i]+" njets",10,-0.5,9.5).fill(pncmj[i]);
    }
    
    // Second block: the same plots under "/ctthr<.95", filled only when the thrust axis is below
    // 0.95 in |cos θ|.
    if(ctthr < 0.95)
    {
      String pre1="/ctthr<.95";
      aida.cloud1D(pre+pre1+"/vis Energy",mx).fill(visE);
      aida.histogram1D(pre+pre1+"/Total # particles",100,-0.5,99.5).fill(np);
      aida.histogram1D(pre+pre1+"/Total # charged particles",100,-0.5,99.5).fill(nch);
      aida.histogram1D(pre+pre1+"/Total # leptons",20,-0.5,19.5).fill(nlepton);
      aida.histogram1D(pre+pre1+"/Total # HE leptons",20,-0.5,19.5).fill(nHEl);
      aida.histogram1D(pre+pre1+"/Total # isoHE leptons",20,-0.5,19.5).fill(nisol);
      
      for(int i=0;i<fracl.size();++i)
      {
        aida.histogram1D(pre+pre1+"/frac jetE from lepton",100,0.,1.0).fill(fracl.get(i));
      }
      
      aida.histogram1D(pre+pre1+"/Total # HimpT",20,-0.5,19.5).fill(nhiT);
      aida.histogram1D(pre+pre1+"/Total # HimpT2",20,-0.5,19.5).fill(nhiT2);
      aida.histogram1D(pre+pre1+"/# hiP HimpT",20,-0.5,19.5).fill(nhihpT);
      aida.histogram1D(pre+pre1+"/# hiP HimpT2",20,-0.5,19.5).fill(nhihpT2);
      aida.cloud1D(pre+pre1+"/vis Mass",mx).fill(M);
      aida.cloud1D(pre+pre1+"/vis Pt",mx).fill(visPt);
      aida.histogram1D(pre+pre1+"/Oblateness",100,-1.0,1.0).fill(ob);
      aida.histogram1D(pre+pre1+"/CosTheta thrust axis",100,0.,1.0).fill(ctthr);
      
      aida.histogram1D(pre+pre1+"/njets",5,-0.5,4.5).fill(njets);
      
      for(int i=0;i<njets;++i)
      {
        aida.histogram1D(pre+pre1+"/# particles per jet",100,-0.5,99.5).fill(npj[i]);
        
        aida.cloud1D(pre+pre1+"/jet Energy",mx).fill(jE[i]);
        aida.cloud1D(pre+pre1+"/jet Mass",mx).fill(jM[i]);
        aida.cloud1D(pre+pre1+"/jet moment2",mx).fill(m2[i]);
      }
      
      if(njets==2) 
      {
        aida.cloud2D(pre+pre1+"/jet E1 vs E0",mx).fill(jE[0],jE[1]);
        aida.cloud2D(pre+pre1+"/jet M1 vs M0",mx).fill(jM[0],jM[1]);
      }
      
      for(int i=0;i<ycuts.length;++i)
      {
        aida.histogram1D(pre+pre1+"/Durham "+ycuts[i]+" njets",10,-0.5,9.5).fill(nj[i]);
        aida.histogram1D(pre+pre1+"/CMDurham "+ycuts[i]+" njets",10,-0.5,9.5).fill(ncmj[i]);
        aida.histogram1D(pre+pre1+"/Perfect Durham "+ycuts[i]+" njets",10,-0.5,9.5).fill(pnj[i]);
        aida.histogram1D(pre+pre1+"/Perfect CMDurham "+ycuts[i]+" njets",10,-0.5,9.5).fill(pncmj[i]);
      }
      
      // Third block, nested inside the thrust cut: strict bounds on visE (100–500) and visPt
      // (20–400), with plots going to "/ctthr<.95/pass visE cuts".
      if(visE>visEmin && visE<visEmax && visPt>visPtmin && visPt<visPtmax)
      {
        pre1+="/pass visE cuts";
        aida.cloud1D(pre+pre1+"/vis Energy",mx).fill(visE);
        aida.histogram1D(pre+pre1+"/Total # particles",100,-0.5,99.5).fill(np);
        aida.histogram1D(pre+pre1+"/Total # charged particles",100,-0.5,99.5).fill(nch);
        aida.histogram1D(pre+pre1+"/Total # leptons",20,-0.5,19.5).fill(nlepton);
        aida.histogram1D(pre+pre1+"/Total # HE leptons",20,-0.5,19.5).fill(nHEl);
        aida.histogram1D(pre+pre1+"/Total # isoHE leptons",20,-0.5,19.5).fill(nisol);
        
        for(int i=0;i<fracl.size();++i)
        {
          aida.histogram1D(pre+pre1+"/frac jetE from lepton",100,0.,1.0).fill(fracl.get(i));
        }
        
        aida.histogram1D(pre+pre1+"/Total # HimpT",20,-0.5,19.5).fill(nhiT);
        aida.histogram1D(pre+pre1+"/Total # HimpT2",20,-0.5,19.5).fill(nhiT2);
        aida.histogram1D(pre+pre1+"/# hiP HimpT",20,-0.5,19.5).fill(nhihpT);
        aida.histogram1D(pre+pre1+"/# hiP HimpT2",20,-0.5,19.5).fill(nhihpT2);
        aida.cloud1D(pre+pre1+"/vis Mass",mx).fill(M);
        aida.cloud1D(pre+pre1+"/vis Pt",mx).fill(visPt);
        aida.histogram1D(pre+pre1+"/Oblateness",100,-1.0,1.0).fill(ob);
        aida.histogram1D(pre+pre1+"/CosTheta thrust axis",100,0.,1.0).fill(ctthr);
        aida.histogram1D(pre+pre1+"/njets",5,-0.5,4.5).fill(njets);
        
        if(njets==2) 
        {
          aida.cloud2D(pre+pre1+"/jet E1 vs E0",mx).fill(jE[0],jE[1]);
          aida.cloud2D(pre+pre1+"/jet M1 vs M0",mx).fill(jM[0],jM[1]);
        }
        
        for(int i=0;i<njets;++i)
        {
          aida.histogram1D(pre+pre1+"/# particles per jet",100,-0.5,99.5).fill(npj[i]);
          
          aida.cloud1D(pre+pre1+"/jet Energy",mx).fill(jE[i]);
          aida.cloud1D(pre+pre1+"/jet Mass",mx).fill(jM[i]);
          aida.cloud1D(pre+pre1+"/jet moment2",mx).fill(m2[i]);
        }
        
        
        for(int i=0;i<ycuts.length;++i)
        {
          aida.histogram1D(pre+pre1+"/Durham "+ycuts[i]+" njets",10,-0.5,9.5).fill(nj[i]);
          aida.histogram1D(pre+pre1+"/CMDurham "+ycuts[i]+" njets",10,-0.5,9.5).fill(ncmj[i]);
          aida.histogram1D(pre+pre1+"/Perfect Durham "+ycuts[i]+" njets",10,-0.5,9.5).fill(pnj[i]);
          aida.histogram1D(pre+pre1+"/Perfect CMDurham "+ycuts[i]+" njets",10,-0.5,9.5).fill(pncmj[i]);
        }
      }
    }
  }
}
