/*
 * Stand-in for the codec part of libUFOSDK (the maker's FFmpeg-based native code): the natives of
 * codec.FFDecoder, FFRecorder and FFVideoScale, handing the real work on to Debian's FFmpeg
 * libraries, and BKSDK's natives, which belong to another kind of drone board and do nothing here.
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>
#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libswscale/swscale.h>
#include <libavutil/imgutils.h>

static void *get_context(JNIEnv *env, jobject obj) {
    jfieldID fid = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "mNativeContext", "J");
    return (void *) (intptr_t) (*env)->GetLongField(env, obj, fid);
}

static void set_context(JNIEnv *env, jobject obj, void *ctx) {
    jfieldID fid = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "mNativeContext", "J");
    (*env)->SetLongField(env, obj, fid, (jlong) (intptr_t) ctx);
}

/* Writes one picture as a JPEG file. */
static int save_jpeg(const AVFrame *src, const char *path) {
    const AVCodec *codec = avcodec_find_encoder(AV_CODEC_ID_MJPEG);
    AVCodecContext *enc = avcodec_alloc_context3(codec);
    AVFrame *pic = av_frame_alloc();
    AVPacket *pkt = av_packet_alloc();
    struct SwsContext *sws = NULL;
    int ret = -1;
    enc->width = src->width;
    enc->height = src->height;
    enc->pix_fmt = AV_PIX_FMT_YUVJ420P;
    enc->time_base = (AVRational) {1, 25};
    pic->format = enc->pix_fmt;
    pic->width = enc->width;
    pic->height = enc->height;
    if (avcodec_open2(enc, codec, NULL) < 0 || av_frame_get_buffer(pic, 0) < 0) goto out;
    sws = sws_getContext(src->width, src->height, src->format, pic->width, pic->height, pic->format,
                         SWS_BILINEAR, NULL, NULL, NULL);
    if (!sws) goto out;
    sws_scale(sws, (const uint8_t *const *) src->data, src->linesize, 0, src->height, pic->data, pic->linesize);
    pic->pts = 0;
    if (avcodec_send_frame(enc, pic) < 0 || avcodec_send_frame(enc, NULL) < 0 || avcodec_receive_packet(enc, pkt) < 0)
        goto out;
    FILE *f = fopen(path, "wb");
    if (f) {
        ret = fwrite(pkt->data, 1, pkt->size, f) == (size_t) pkt->size ? 0 : -1;
        fclose(f);
    }
out:
    sws_freeContext(sws);
    av_packet_free(&pkt);
    av_frame_free(&pic);
    avcodec_free_context(&enc);
    return ret;
}

/* ---------------------------------------------------------------- FFDecoder */

typedef struct {
    AVCodecContext *dec;
    AVFrame *frame;     /* the last decoded picture, kept for snapshots */
    AVFrame *next;
    AVPacket *pkt;
    struct SwsContext *sws;
    int width, height;
    enum AVPixelFormat out_fmt;
    uint8_t *out;       /* the picture at width x height in out_fmt; its address never changes */
    int have_frame;
} decoder;

#define DEC(ret, name) JNIEXPORT ret JNICALL Java_alranix_ufo_sdk_codec_FFDecoder_##name

DEC(jlong, initDecoder)(JNIEnv *env, jobject obj, jint codec, jint mode, jint width, jint height) {
    const AVCodec *c = avcodec_find_decoder(codec == 0 ? AV_CODEC_ID_MJPEG : AV_CODEC_ID_H264);
    if (!c || width <= 0 || height <= 0) return 0;
    av_log_set_level(AV_LOG_ERROR);
    decoder *d = av_mallocz(sizeof(decoder));
    d->dec = avcodec_alloc_context3(c);
    if (avcodec_open2(d->dec, c, NULL) < 0) {
        avcodec_free_context(&d->dec);
        av_free(d);
        return 0;
    }
    d->frame = av_frame_alloc();
    d->next = av_frame_alloc();
    d->pkt = av_packet_alloc();
    d->width = width;
    d->height = height;
    d->out_fmt = mode == 1 ? AV_PIX_FMT_YUV420P : AV_PIX_FMT_RGB24;
    d->out = av_mallocz(av_image_get_buffer_size(d->out_fmt, width, height, 1));
    return (jlong) (intptr_t) d;
}

DEC(jlong, getDecodedDataPtr)(JNIEnv *env, jobject obj) {
    decoder *d = get_context(env, obj);
    return d ? (jlong) (intptr_t) d->out : 0;
}

DEC(jint, decode)(JNIEnv *env, jobject obj, jbyteArray data, jint length) {
    decoder *d = get_context(env, obj);
    if (!d || length <= 0) return -1;
    if (av_new_packet(d->pkt, length) < 0) return -1;
    (*env)->GetByteArrayRegion(env, data, 0, length, (jbyte *) d->pkt->data);
    int ret = avcodec_send_packet(d->dec, d->pkt);
    av_packet_unref(d->pkt);
    if (ret < 0) return ret;
    int got = 0;
    while (avcodec_receive_frame(d->dec, d->next) == 0) {
        AVFrame *t = d->frame;
        d->frame = d->next;
        d->next = t;
        av_frame_unref(d->next);
        got = 1;
    }
    if (!got) return 0;
    d->have_frame = 1;
    AVFrame *f = d->frame;
    d->sws = sws_getCachedContext(d->sws, f->width, f->height, f->format, d->width, d->height, d->out_fmt,
                                  SWS_BILINEAR, NULL, NULL, NULL);
    if (!d->sws) return -1;
    uint8_t *planes[4];
    int lines[4];
    av_image_fill_arrays(planes, lines, d->out, d->out_fmt, d->width, d->height, 1);
    sws_scale(d->sws, (const uint8_t *const *) f->data, f->linesize, 0, f->height, planes, lines);
    return 1;
}

DEC(jint, snapshot)(JNIEnv *env, jobject obj, jstring path) {
    decoder *d = get_context(env, obj);
    if (!d || !d->have_frame) return -1;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int ret = save_jpeg(d->frame, p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return ret;
}

DEC(void, deinitDecoder)(JNIEnv *env, jobject obj) {
    decoder *d = get_context(env, obj);
    if (!d) return;
    set_context(env, obj, NULL);
    sws_freeContext(d->sws);
    av_frame_free(&d->frame);
    av_frame_free(&d->next);
    av_packet_free(&d->pkt);
    avcodec_free_context(&d->dec);
    av_free(d->out);
    av_free(d);
}

/* ---------------------------------------------------------------- FFRecorder */

typedef struct {
    AVFormatContext *fmt;
    AVStream *video, *audio;
    int header_written, fps;
    int64_t frames, samples;
} recorder;

/* Start of the next Annex-B NAL unit at or after i (its first byte after the start code), or len. */
static int next_nal(const uint8_t *b, int i, int len) {
    for (; i + 3 <= len; i++)
        if (b[i] == 0 && b[i + 1] == 0 && b[i + 2] == 1) return i + 3;
    return len;
}

/* Collects the SPS and PPS of an H.264 frame as Annex-B extradata; returns the NAL types seen. */
static int h264_params(const uint8_t *b, int len, AVCodecParameters *par) {
    int types = 0;
    for (int s = next_nal(b, 0, len); s < len;) {
        int e = next_nal(b, s, len);
        int type = b[s] & 0x1F;
        types |= 1 << type;
        int end = e < len ? e - 3 : len;
        while (end > s && b[end - 1] == 0) end--;
        if ((type == 7 || type == 8) && par) {
            int n = par->extradata_size;
            par->extradata = av_realloc(par->extradata, n + 4 + (end - s) + AV_INPUT_BUFFER_PADDING_SIZE);
            memcpy(par->extradata + n, "\0\0\0\1", 4);
            memcpy(par->extradata + n + 4, b + s, end - s);
            par->extradata_size = n + 4 + (end - s);
            memset(par->extradata + par->extradata_size, 0, AV_INPUT_BUFFER_PADDING_SIZE);
        }
        s = e;
    }
    return types;
}

#define REC(ret, name) JNIEXPORT ret JNICALL Java_alranix_ufo_sdk_codec_FFRecorder_##name

REC(jint, nativeInit)(JNIEnv *env, jobject obj, jstring path, jint codec, jint width, jint height, jint fps,
                      jboolean audio) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    recorder *r = av_mallocz(sizeof(recorder));
    int ok = avformat_alloc_output_context2(&r->fmt, NULL, NULL, p) >= 0 && avio_open(&r->fmt->pb, p, AVIO_FLAG_WRITE) >= 0;
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (!ok) {
        avformat_free_context(r->fmt);
        av_free(r);
        return -1;
    }
    r->fps = fps > 0 ? fps : 20;
    r->video = avformat_new_stream(r->fmt, NULL);
    r->video->time_base = (AVRational) {1, r->fps};
    r->video->codecpar->codec_type = AVMEDIA_TYPE_VIDEO;
    r->video->codecpar->codec_id = codec == 0 ? AV_CODEC_ID_MJPEG : AV_CODEC_ID_H264;
    r->video->codecpar->width = width;
    r->video->codecpar->height = height;
    /* Only the .avi takes the raw 8 kHz PCM that the app hands on. */
    if (audio && r->fmt->oformat->audio_codec != AV_CODEC_ID_NONE && codec == 0) {
        r->audio = avformat_new_stream(r->fmt, NULL);
        r->audio->time_base = (AVRational) {1, 8000};
        r->audio->codecpar->codec_type = AVMEDIA_TYPE_AUDIO;
        r->audio->codecpar->codec_id = AV_CODEC_ID_PCM_S16LE;
        r->audio->codecpar->sample_rate = 8000;
        av_channel_layout_default(&r->audio->codecpar->ch_layout, 1);
    }
    set_context(env, obj, r);
    return 1;
}

static int write_header(recorder *r) {
    if (!r->header_written) r->header_written = avformat_write_header(r->fmt, NULL) >= 0 ? 1 : -1;
    return r->header_written;
}

static int write_packet(recorder *r, AVStream *st, JNIEnv *env, jbyteArray data, jint length, int64_t pts, int key) {
    AVPacket *pkt = av_packet_alloc();
    if (av_new_packet(pkt, length) < 0) {
        av_packet_free(&pkt);
        return -1;
    }
    (*env)->GetByteArrayRegion(env, data, 0, length, (jbyte *) pkt->data);
    pkt->stream_index = st->index;
    pkt->pts = pkt->dts = pts;
    pkt->duration = 1;
    if (key) pkt->flags |= AV_PKT_FLAG_KEY;
    av_packet_rescale_ts(pkt, st == r->video ? (AVRational) {1, r->fps} : (AVRational) {1, 8000}, st->time_base);
    int ret = av_interleaved_write_frame(r->fmt, pkt);
    av_packet_free(&pkt);
    return ret;
}

REC(jint, recordVideo)(JNIEnv *env, jobject obj, jbyteArray data, jint length) {
    recorder *r = get_context(env, obj);
    if (!r || length <= 0) return -1;
    int key = 1;
    if (r->video->codecpar->codec_id == AV_CODEC_ID_H264) {
        jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
        int types = h264_params((uint8_t *) b, length, r->header_written ? NULL : r->video->codecpar);
        (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
        key = (types & (1 << 5)) != 0;
        /* The file starts at a key frame that brings its parameter sets. */
        if (!r->header_written && (!key || !r->video->codecpar->extradata_size)) return 0;
    }
    if (write_header(r) < 0) return -1;
    return write_packet(r, r->video, env, data, length, r->frames++, key);
}

REC(jint, recordAudio)(JNIEnv *env, jobject obj, jbyteArray data, jint length) {
    recorder *r = get_context(env, obj);
    if (!r || !r->audio || !r->header_written || length <= 0) return -1;
    int ret = write_packet(r, r->audio, env, data, length, r->samples, 1);
    r->samples += length / 2;
    return ret;
}

REC(void, deinitRecorder)(JNIEnv *env, jobject obj) {
    recorder *r = get_context(env, obj);
    if (!r) return;
    set_context(env, obj, NULL);
    if (r->header_written > 0) av_write_trailer(r->fmt);
    avio_closep(&r->fmt->pb);
    avformat_free_context(r->fmt);
    av_free(r);
}

/* ---------------------------------------------------------------- FFVideoScale */

JNIEXPORT jint JNICALL Java_alranix_ufo_sdk_codec_FFVideoScale_videoScale(JNIEnv *env, jobject obj, jstring inPath,
                                                                         jstring outPath, jint width, jint height) {
    const char *in = (*env)->GetStringUTFChars(env, inPath, NULL);
    const char *out = (*env)->GetStringUTFChars(env, outPath, NULL);
    AVFormatContext *ifmt = NULL, *ofmt = NULL;
    AVCodecContext *dec = NULL, *enc = NULL;
    struct SwsContext *sws = NULL;
    AVFrame *frame = av_frame_alloc(), *scaled = av_frame_alloc();
    AVPacket *pkt = av_packet_alloc();
    int ret = -1, vi, header = 0;
    int64_t n = 0;
    if (avformat_open_input(&ifmt, in, NULL, NULL) < 0 || avformat_find_stream_info(ifmt, NULL) < 0) goto out;
    vi = av_find_best_stream(ifmt, AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0);
    if (vi < 0) goto out;
    AVStream *ist = ifmt->streams[vi];
    const AVCodec *dc = avcodec_find_decoder(ist->codecpar->codec_id);
    const AVCodec *ec = avcodec_find_encoder(ist->codecpar->codec_id);
    if (!dc || !ec) goto out;
    dec = avcodec_alloc_context3(dc);
    avcodec_parameters_to_context(dec, ist->codecpar);
    if (avcodec_open2(dec, dc, NULL) < 0) goto out;
    if (avformat_alloc_output_context2(&ofmt, NULL, NULL, out) < 0) goto out;
    enc = avcodec_alloc_context3(ec);
    enc->width = width;
    enc->height = height;
    enc->pix_fmt = ec->pix_fmts ? ec->pix_fmts[0] : AV_PIX_FMT_YUV420P;
    AVRational rate = ist->avg_frame_rate.num > 0 ? ist->avg_frame_rate : (AVRational) {20, 1};
    enc->time_base = av_inv_q(rate);
    enc->framerate = rate;
    if (ofmt->oformat->flags & AVFMT_GLOBALHEADER) enc->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
    if (avcodec_open2(enc, ec, NULL) < 0) goto out;
    AVStream *ost = avformat_new_stream(ofmt, NULL);
    avcodec_parameters_from_context(ost->codecpar, enc);
    ost->time_base = enc->time_base;
    if (avio_open(&ofmt->pb, out, AVIO_FLAG_WRITE) < 0 || avformat_write_header(ofmt, NULL) < 0) goto out;
    header = 1;
    scaled->format = enc->pix_fmt;
    scaled->width = width;
    scaled->height = height;
    if (av_frame_get_buffer(scaled, 0) < 0) goto out;
    for (int flushing = 0; ;) {
        if (!flushing) {
            if (av_read_frame(ifmt, pkt) < 0) {
                flushing = 1;
                avcodec_send_packet(dec, NULL);
            } else {
                if (pkt->stream_index == vi) avcodec_send_packet(dec, pkt);
                av_packet_unref(pkt);
            }
        }
        int got = 0;
        while (avcodec_receive_frame(dec, frame) == 0) {
            got = 1;
            sws = sws_getCachedContext(sws, frame->width, frame->height, frame->format, width, height,
                                       enc->pix_fmt, SWS_BILINEAR, NULL, NULL, NULL);
            av_frame_make_writable(scaled);
            sws_scale(sws, (const uint8_t *const *) frame->data, frame->linesize, 0, frame->height,
                      scaled->data, scaled->linesize);
            scaled->pts = n++;
            avcodec_send_frame(enc, scaled);
            av_frame_unref(frame);
        }
        if (flushing && !got) avcodec_send_frame(enc, NULL);
        while (avcodec_receive_packet(enc, pkt) == 0) {
            pkt->stream_index = ost->index;
            av_packet_rescale_ts(pkt, enc->time_base, ost->time_base);
            av_interleaved_write_frame(ofmt, pkt);
        }
        if (flushing && !got) break;
    }
    ret = n > 0 ? 0 : -1;
out:
    if (header) av_write_trailer(ofmt);
    if (ofmt) avio_closep(&ofmt->pb);
    avformat_free_context(ofmt);
    avformat_close_input(&ifmt);
    avcodec_free_context(&dec);
    avcodec_free_context(&enc);
    sws_freeContext(sws);
    av_frame_free(&frame);
    av_frame_free(&scaled);
    av_packet_free(&pkt);
    (*env)->ReleaseStringUTFChars(env, inPath, in);
    (*env)->ReleaseStringUTFChars(env, outPath, out);
    return ret;
}

/* ---------------------------------------------------------------- BKSDK: no board here */

JNIEXPORT void JNICALL Java_alranix_ufo_sdk_bk_BKSDK_nativeInit(JNIEnv *env, jobject obj) {}
JNIEXPORT void JNICALL Java_alranix_ufo_sdk_bk_BKSDK_nativeVideoOpen(JNIEnv *env, jobject obj) {}
JNIEXPORT void JNICALL Java_alranix_ufo_sdk_bk_BKSDK_nativeVideoClose(JNIEnv *env, jobject obj) {}
