package net.renveno.android.widgets;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RImage;

import org.dom4j.Element;

//--------------------------------------------------------------------------------------------------------------------
/**
 * WUIAnimatedImage wrapper
 */
public class WUIAnimatedImage extends WUIImage {

    /**
     * UIImageView control for fadeout
     */
    protected CustomImageView m_uivViewFadeOut = null;

    /**
     * Animation frames
     */
    protected String m_strFramesResourcesPath = null;

    /**
     * Animation sequences
     */
    protected List<CAnimationSequence> m_casAnimations = new LinkedList<>();

    /**
     * Current frame
     */
    protected CAnimationFrame m_cafCurrentFrame = null;

    /**
     * Timer
     */
    protected CountDownTimer m_ctTimer = null;

    /**
     * Current animation sequence index
     */
    protected int m_iCurrentSequence = 0;
    /**
     * Current animation frame index
     */
    protected int m_iCurrentFrame = 0;

    /*
     * ---------------------------------------------------------------------------------------------------
     * Interface implementation
     * ---------------------------------------------------------------------------------------------------
     */

    /**
     * Animation frame definition class
     */
    public class CAnimationFrame {
        /**
         * Frame index
         */
        int iFrameIndex = 0;

        /**
         * Frame delay
         */
        int iFrameDelay = 0;
    }

    /**
     * Animation sequence definition class
     */
    public class CAnimationSequence {
        /**
         * Animation frames
         */
        List<CAnimationFrame> sequenceFrames = new LinkedList<>();

        /**
         * Adds a new frame to the animation sequence
         *
         * @param cafFrame Animation frame
         */
        public void addFrame(CAnimationFrame cafFrame) {
            this.sequenceFrames.add(cafFrame);
        }

        /**
         * Returns frame data at index
         *
         * @param index Frame index
         * @return Frame data at index
         */
        public CAnimationFrame getFrame(int index) {
            return this.sequenceFrames.get(index);
        }

        /**
         * Returns animation frames count
         *
         * @return Animation frames count
         */
        public int getNumberOfFrames() {
            return this.sequenceFrames.size();
        }

        /**
         * Clears current content
         */
        public void clear() {
            this.sequenceFrames.clear();
        }
    }

     /*
     * ---------------------------------------------------------------------------------------------------
     * Others implementation
     * ---------------------------------------------------------------------------------------------------
     */

    /**
     * Object builder : calls wrapper's init method and setup object with xml node <WUIAnimatedImage></WUIAnimatedImage>
     *
     * @param xmlNode <WUIAnimatedImage></WUIAnimatedImage> xml node
     * @param rmResourceManager resource manager
     * @param iWidgetIndex wrapper's index
     * @param cParentHandler parent controller
     * @return wrapper's instance
     */
    @Override
    public Object initWithXMLNode(Element xmlNode, CResourceManager rmResourceManager, int iWidgetIndex, InterfaceMaker cParentHandler) {
        super.initWithXMLNode(xmlNode,rmResourceManager,iWidgetIndex,cParentHandler);

        m_uivViewFadeOut = new CustomImageView(cParentHandler.getMainContext());
        // The overlay takes the same layout parameters as the image, so it covers the same area.
        m_uivViewFadeOut.setLayoutParams(HWidget.parseRelativeLayoutParams(xmlNode, cParentHandler,m_iwParentWidget));
        m_uivViewFadeOut.setScaleType(ImageView.ScaleType.FIT_XY);

        boolean bKeepCaliming = false;
        int iNextIndex = 0;
        String strSequence;
        String strSequenceValue;
        // Reads animationSequence1, animationSequence2 and so on, stopping at the first one that
        // is missing or empty. Attribute N fills index N-1, so a gap in the numbering drops every
        // later sequence.
        while (false == bKeepCaliming) {
            iNextIndex += 1;
            strSequence = "animationSequence" + String.format("%d",iNextIndex);
            strSequenceValue = m_rmResourcesManager.getXMLNodeForAttribute(strSequence, xmlNode);
            if ((strSequenceValue != null) && (strSequenceValue.length() > 0))
                setAnimatedSequence(iNextIndex - 1,strSequenceValue);
            else
                bKeepCaliming = true;
        }
        strSequence = "frames";
        strSequenceValue = m_rmResourcesManager.getXMLNodeForAttribute(strSequence,xmlNode);
        if (strSequenceValue != null)
            setAnimatedFrames(strSequenceValue);
        // Needs the sequences and the frames path, which is why both are read first. Nothing plays
        // if either is absent.
        playSequence(0);

        return this;
    }

    /**
     * Sets a new animation sequence at index
     *
     * @param iIndex Animation sequence index
     * @param strSequence Animation sequence
     */
    public void setAnimatedSequence(int iIndex, String strSequence) {
        String strLocalSequence = m_rmResourcesManager.getStrAttributeValue(strSequence,"",0);
        CAnimationSequence casSequence = null;
        // An existing sequence at iIndex is cleared and refilled in place. An index past the end
        // appends instead, so the sequence lands at position size(), not at iIndex.
        if (m_casAnimations.size() > iIndex)
            casSequence = m_casAnimations.get(iIndex);
        if (casSequence != null) {
            casSequence.clear();
        }
        else {
            casSequence = new CAnimationSequence();
            m_casAnimations.add(casSequence);
        }
        // The record format is "index,delay;index,delay", with spaces around separators allowed.
        // For example "1, 200; 2,150" gives frame 1 for 200 ms, then frame 2 for 150 ms. Each
        // record needs two integers, or parsing throws.
        List<String> melFrameRecords = Arrays.asList(strLocalSequence.split("\\s*;\\s*"));
        for (int iIndex1 = 0; iIndex1 < melFrameRecords.size(); iIndex1++) {
            List<String> melFrameData = Arrays.asList(melFrameRecords.get(iIndex1).split("\\s*,\\s*"));
            CAnimationFrame cafFrame = new CAnimationFrame();
            cafFrame.iFrameIndex = Integer.parseInt(melFrameData.get(0));
            cafFrame.iFrameDelay = Integer.parseInt(melFrameData.get(1));
            casSequence.addFrame(cafFrame);
        }
    }

    /**
     * Sets frames path resource
     * @param strFramesResourcesPath Frames path resources
     */
    public void setAnimatedFrames(String strFramesResourcesPath) {
        m_strFramesResourcesPath = strFramesResourcesPath;
    }

    /**
     * Starts a new animation sequence
     *
     * @param iSequence Animation sequence index
     */
    public void playSequence(int iSequence) {
        // Cancelling first keeps a single timer chain running when a sequence is restarted.
        stopPlaying();
        // without sequences or frames there is nothing to play
        if (m_uivView.getVisibility() == View.VISIBLE && m_casAnimations.size() > iSequence && m_strFramesResourcesPath != null) {
            m_iCurrentSequence = iSequence;
            m_iCurrentFrame = 0;
            playFrame();
        }
    }

    /**
     * Plays frame
     */
    void playFrame() {
        // Each sequence is expected to hold at least one frame, because frame 0 is read without a
        // size check.
        m_cafCurrentFrame = m_casAnimations.get(m_iCurrentSequence).getFrame(m_iCurrentFrame);
        // Crossfade: the outgoing drawable is copied onto the overlay at full alpha and faded to 0
        // over 500 ms while the new frame is set underneath. The first frame has no previous
        // drawable, so it does not fade.
        if (m_uivView.getDrawable() != null) {
            //Copy current image to overlay
            m_uivViewFadeOut.setImageDrawable(m_uivView.getDrawable());
            m_uivViewFadeOut.setAlpha(1.0f);
            m_uivViewFadeOut.invalidate();

            //Do fade out animations
            //________________ Fade out picure ________________
            ObjectAnimator animation2 = ObjectAnimator.ofFloat(m_uivViewFadeOut, "alpha", 0f);
            animation2.setDuration( 500 );
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animation2);
            animatorSet.start();

        }
        // The frames path is a format string taking the frame index. For example "img_%d.png" with
        // frame 3 gives "img_3.png". The resolved resource must be an RImage.
        RImage rFrame = (RImage) m_rmResourcesManager.getResource(String.format(m_strFramesResourcesPath, m_cafCurrentFrame.iFrameIndex));
        setRImage(rFrame);

        // The frame delay is in milliseconds. The 100 ms tick interval does nothing, since onTick
        // is empty. onFinish schedules the next frame, and each call stores its timer in m_ctTimer
        // so stopPlaying can cancel the live one.
        m_ctTimer = new CountDownTimer(m_cafCurrentFrame.iFrameDelay, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // After the last frame, playback always returns to sequence 0 frame 0. Any other
                // sequence therefore plays once and then sequence 0 loops.
                if (m_casAnimations.get(m_iCurrentSequence).getNumberOfFrames() > (m_iCurrentFrame + 1))
                //Animation is not complete, play next frame
                    m_iCurrentFrame += 1;
            else
                //Animation is complete
                {
                    m_iCurrentFrame = 0;
                    m_iCurrentSequence = 0;
                }
            playFrame();
            }
        };
        m_ctTimer.start();

    }

    /**
     * Stops playing
     */
    public void stopPlaying() {
        if (m_ctTimer != null) {
            m_ctTimer.cancel();
            m_ctTimer = null;
        }
    }

    /**
     * On visibility change
     * @param intVisible  Visibility value
     */
    public void setVisibility(int intVisible)
    {
        // playSequence plays only a visible view, so the view is updated first
        m_uivView.setVisibility(intVisible);

        // Only INVISIBLE stops playback. GONE neither stops nor restarts it. VISIBLE always
        // restarts from sequence 0.
        switch (intVisible)
        {
            case View.INVISIBLE:
                stopPlaying();
                break;

            case View.VISIBLE:
                playSequence(0);
                break;
        }
    }

    @Override
    public void dealloc() {
        // Stopping first keeps a pending timer from calling playFrame after the widget is
        // released.
        stopPlaying();
        super.dealloc();
    }



    /**
     * Adds view to parent
     *
     * @param ncParentWidget parent widget
     */
    @Override
    public void addAsChild(IWidget ncParentWidget) {
        // The overlay is added after the image view, so it is drawn on top of it. It is attached
        // only under a WUIView parent.
        super.addAsChild(ncParentWidget);
        //Add fadeout layer
        if (ncParentWidget.getClassName().equals("WUIView"))
            ((WUIView)ncParentWidget).getView().addView(m_uivViewFadeOut);


    }

}
