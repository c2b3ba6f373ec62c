#!/usr/bin/env python3
"""Writes src/main/assets/{text,image,obj,mult}.pth (layout: FilePathData / data.md 1-2).
Python 3 standard library; ffmpeg (with libx264) is needed only for the one MP4 (mult id 29).
The committed .pth files are what the build uses; run this only to regenerate them."""
import math, os, struct, subprocess, tempfile, wave, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'assets')

def pth(objs):
    # 46-byte header (skipped by the reader), sizeObj, sizeEmptyObj = 0, 26-byte entries
    # name8/size9/position9 with absolute positions; equal objects share one copy.
    pos, data, man = {}, b'', b''
    base = 58 + 26 * len(objs)
    for i, o in enumerate(objs):
        if o not in pos:
            pos[o] = base + len(data)
            data += o
        man += (str(i) + '********')[:8].encode() + b'%09d%09d' % (len(o), pos[o])
    return b'%-46s%06d%06d' % (b'obdator path file', len(objs), 0) + man + data

# ---- text.pth: ids 0..3 the language file (@0..@283, one "<N> <text>" block each), 4 reserved meshes
TEXTS = {
    106: 'Register', 110: 'Sell', 123: 'Back', 130: 'Login', 138: 'Drop',
    199: 'Remember me', 200: 'Forgot password', 202: 'Email', 203: 'Password',
    204: 'Repeat password', 205: 'Name', 206: 'New password', 207: 'Code from the image',
    208: 'Invalid email', 209: 'Password needs 8+ characters', 210: 'Passwords do not match',
    211: 'Invalid name (4+ letters or digits)', 212: 'Wrong image code', 213: 'Confirmation code',
    214: 'Send', 215: 'Invalid code', 217: 'Account confirmed', 218: 'Account already exists, please log in',
    222: 'Password changed', 226: 'Session ended, please log in again', 227: 'Message',
    228: 'This chat cannot be closed', 231: 'New chat', 232: 'Invalid chat name (4+ letters)',
    235: 'Buy', 236: 'Move', 238: 'Equip', 239: 'Use', 240: 'Main bag', 242: 'Items around',
    243: 'Other bag', 248: 'Chest', 261: 'Done', 268: 'BG', 269: 'Custom background is not available yet',
    272: 'Nothing to use here', 273: 'Nothing to trade', 281: 'Logging in with Google...',
    282: 'Welcome! By playing you accept the terms of use.', 283: 'Too far away',
}
LANG = ''.join('@%d\n1 %s\n' % (i, TEXTS.get(i, 'text %d' % i)) for i in range(284)).encode()
RESERVED = b'*0\n' * 30

# ---- image.pth: tiny RGBA PNGs and animation descriptors
FONT = {  # block letters 5 rows high, width = len/5, rows top to bottom
    'A': '010101111101101', 'C': '111100100100111', 'D': '110101101101110', 'E': '111100110100111',
    'F': '111100110100100', 'I': '111010010010111', 'L': '100100100100111', 'O': '111101101101111',
    'M': '1000111011101011000110001', 'N': '10011101101110011001', 'R': '110101110101101',
    'S': '111100111001111', 'T': '111010010010010', 'U': '101101101101111', 'V': '101101101101010',
    'W': '1000110001101011101110001', 'X': '101101010101101',
}

def png(w, h, px):
    rows = b''.join(b'\0' + bytes(c for x in range(w) for c in px[y * w + x]) for y in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))

def image(n, shape, col, word=''):
    """One n x n shape in colour col (RRGGBB or RRGGBBAA) on transparent, plus an optional white word."""
    c = bytes.fromhex(col if len(col) == 8 else col + 'ff')
    edge = bytes([min(255, v + 48) for v in c[:3]]) + c[3:]
    r, b = n / 2, max(1, n // 16)
    px = []
    for y in range(n):
        for x in range(n):
            dx, dy = abs(x + .5 - r), abs(y + .5 - r)
            if shape == 'fill':
                p = c
            elif shape == 'round':  # rounded rectangle with a lighter rim
                k = n / 4
                qx, qy = max(dx - (r - k), 0), max(dy - (r - k), 0)
                d = math.hypot(qx, qy)
                p = None if d > k else edge if d > k - b or dx > r - b or dy > r - b else c
            elif shape == 'disc':
                p = c if math.hypot(dx, dy) <= r - .5 else None
            elif shape == 'ring':
                p = c if r - n / 8 <= math.hypot(dx, dy) <= r - .5 else None
            elif shape == 'frame':  # slot: solid rim, see-through dark inside
                p = c if max(dx, dy) > r - 2 * b else b'\x10\x10\x10\x60'
            else:  # diamond
                p = c if dx + dy <= r else None
            px.append(p or b'\0\0\0\0')
    if word:
        tw = sum(len(FONT[ch]) // 5 + 1 for ch in word) - 1
        s = min(3, (n - 4) // tw)
        x0, y0 = (n - s * tw) // 2, (n - 5 * s) // 2
        for ch in word:
            gw = len(FONT[ch]) // 5
            dots = [(k // gw, k % gw) for k, bit in enumerate(FONT[ch]) if bit == '1']
            for (gy, gx) in dots:
                for yy in range(s):
                    for xx in range(s):
                        px[(y0 + gy * s + yy) * n + x0 + gx * s + xx] = b'\xff\xff\xff\xff'
            x0 += (gw + 1) * s
    return png(n, n, px)

def anim(*frames):  # data.md 2.2(b): byte 0 skipped; time loop extra nModes modes nFrames frames
    return ('a 1000 1 0 1 0 %d %s\n' % (len(frames), ' '.join(map(str, frames)))).encode()

IMAGES = {
    0: (16, 'disc', 'f0c020'),            # motion marker, empty hotkey, light-marker mesh texture
    1: (32, 'round', '3a2a1ae6'),         # bag / second-menu backdrop
    2: (32, 'frame', '8c8c8c'),           # NPC box empty slot
    3: (32, 'round', '86796a'),           # defaultButtonStyle (white captions, blue edit text)
    4: (32, 'round', '303030'),           # fillButtonBack
    5: (32, 'round', '1a2030dc'),         # backgroundAlertTextLine
    6: (32, 'round', '1e4a5a'),           # backgroundButtonAlertTextLine
    7: (16, 'fill', 'd8d8d8'),            # light field (black text)
    8: (16, 'fill', '000000a0'),          # backgroundInfoFPSApp
    9: (32, 'round', '202020c8'),         # backgroundAlertText
    10: (16, 'fill', '30a040'),           # fillButtonFill
    11: (32, 'disc', 'f0f0f0'),           # fillButtonMover
    12: (64, 'round', '404040', 'WAIT'),  # backgroundMMPLoading
    13: (64, 'round', '2a4a2a', 'SND'),   # backgroundMMPSound
    14: (64, 'round', '2a2a4a', 'VID'),   # backgroundMMPVideo
    15: (64, 'ring', 'ffffff90'),         # ratioControlID
    16: (32, 'disc', 'c8c8c8e0'),         # ratioControlMoverID
    17: (16, 'fill', '101828'),           # FBO backdrop
    18: (16, 'fill', '000000'),           # pb() dark backdrop
    24: (32, 'disc', '30c0e0'),           # player frame
    25: (16, 'fill', '3c8c3c'), 26: (16, 'fill', 'c8b070'),  # map tiles: grass, sand
    27: (16, 'fill', '3060c0'), 28: (16, 'fill', '707070'),  # water, stone
    29: (16, 'fill', '202428'),           # keyboard strip
    64: (16, 'fill', 'ffffff'),           # StsColorButton level (tinted by code)
    80: (32, 'diamond', 'e03030'),        # respawn marker
    91: (32, 'fill', '2a3440'),           # captcha background (light red text)
    103: (32, 'frame', '909090'),         # empty hotkey / equipment slot
    104: (32, 'frame', 'a07850'),         # empty item slot
    105: (32, 'round', '282020dc'), 106: (32, 'round', '202830dc'),  # box backdrops
    107: (16, 'fill', 'd02020'), 125: (16, 'fill', '2050d0'), 126: (16, 'fill', 'e0c020'),  # HP MP EXP
    117: (32, 'disc', 'e03030'), 118: (32, 'disc', 'ff7070'), 119: (32, 'disc', 'b01818'),
    120: (32, 'disc', '801010'), 121: (32, 'disc', '3060e0'), 123: (32, 'disc', '60a0ff'),
    124: (32, 'disc', '183080'),          # potions: cure reds, mana blues
    127: (32, 'ring', 'ff3030'),          # attack target
    187: (16, 'fill', '14283c'),          # login background
    319: (32, 'round', '802020', 'X'),    # NPC box close
    495: (32, 'round', '8a5a2a'),         # chest (MapQuadCreator.staticbauido), listed by the server stand-in
    576: (32, 'disc', 'ff9020c0'),        # power effect frame
    598: (32, 'disc', '3a3a3a'), 599: (32, 'disc', '3a3a3a'),  # arrows, captioned by code
    600: (32, 'disc', '3a3a3a'), 601: (32, 'disc', '3a3a3a'),
    602: (32, 'round', '204020b4'), 603: (32, 'round', '402040b4'),  # editor panels
    605: (32, 'round', '5a4a10dc'),       # bank backdrop (gold/karson text)
    2441: (64, 'round', '2a4a6a', 'FOLLOW'), 2442: (64, 'round', '2a4a6a', 'MENU'),
    2443: (64, 'round', '2a4a6a', 'DIRECT'),
}
for i, c in zip((37, 38, 39, 40, 41, 42, 43, 44, 74),
                ('4a9a4a', '2e6e2e', 'b09a60', '8a6a40', '5a5a5a', '9a9a9a', '406090', 'c0c0c0', '6a4a2a')):
    IMAGES[i] = (16, 'fill', c)          # MapQuadCreator.multipleTexturesID
ANIMS = {20: anim(24), 21: anim(24), 22: anim(24), 23: anim(24), 63: anim(64), 86: anim(91),
         87: anim(24), 88: anim(24), 89: anim(24), 90: anim(24), 574: anim(576), 575: anim(576)}

# ---- obj.pth: one textured quad (XY plane, +z normal, CCW) with a collision box
def quad(tex):
    return ('mtllib %s\nv 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\nvt 0 0\nvt 1 0\nvt 1 1\nvt 0 1\nvn 0 0 1\n'
            'f 1/1/1 2/2/1 3/3/1\nf 3/3/1 4/4/1 1/1/1\nc a 0 1 0 1 0 0\n' % tex).encode()

# ---- mult.pth: 16-bit mono PCM tones, one MP4
def tone(hz, sec, vol=.5, rate=8000):
    n = int(rate * sec)
    env = lambda i: min(1, i / 80, (n - i) / 400)
    pcm = b''.join(struct.pack('<h', int(32767 * vol * env(i) * math.sin(2 * math.pi * hz * i / rate)))
                   for i in range(n))
    with tempfile.TemporaryFile() as f:
        with wave.open(f, 'wb') as w:
            w.setnchannels(1); w.setsampwidth(2); w.setframerate(rate); w.writeframes(pcm)
        f.seek(0)
        return f.read()

def mp4():
    with tempfile.TemporaryDirectory() as d:
        out = os.path.join(d, 'v.mp4')
        subprocess.run(['ffmpeg', '-v', 'error', '-y', '-f', 'lavfi', '-i', 'testsrc=size=64x48:rate=10:duration=1',
                        '-c:v', 'libx264', '-profile:v', 'baseline', '-pix_fmt', 'yuv420p', '-movflags', '+faststart',
                        '-fflags', '+bitexact', '-map_metadata', '-1', '-an', out], check=True)
        return open(out, 'rb').read()

def main():
    neutral = image(16, 'fill', '808080')
    imgs = [ANIMS[i] if i in ANIMS else image(*IMAGES[i]) if i in IMAGES else neutral for i in range(2444)]
    tones = {23: tone(220, .5, .15), 24: tone(110, .4), 25: tone(660, .3), 26: tone(880, .2),
             27: tone(523, .3), 28: tone(1320, .3)}
    beep = tone(440, .2, .3)
    files = {'text.pth': [LANG] * 4 + [RESERVED],
             'image.pth': imgs,
             'obj.pth': [quad(0), quad(25)],
             'mult.pth': [tones.get(i, beep) for i in range(29)] + [mp4()]}
    os.makedirs(OUT, exist_ok=True)
    for name, objs in files.items():
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(pth(objs))

if __name__ == '__main__':
    main()
