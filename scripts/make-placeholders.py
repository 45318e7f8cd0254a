#!/usr/bin/env python3
# Writes the placeholder art (src/main/res/mipmap/*.png), sounds (src/main/res/raw/*.wav) and
# character animations (src/main/res/raw/*.json, Lottie) that the code names, each one solid shape
# or one short tone. The names are read from the sources. Run once from the project root; needs
# ImageMagick's convert and sox.
import colorsys, hashlib, json, os, re, subprocess

JAVA = 'src/main/java/com/velnofen/android/'
MIP, RAW = 'src/main/res/mipmap/', 'src/main/res/raw/'
code = ''.join(open(os.path.join(d, f)).read() for d, _, fs in os.walk('src/main/java') for f in fs)
read = lambda f: open(JAVA + f).read()
os.makedirs(MIP, exist_ok=True)
os.makedirs(RAW, exist_ok=True)

NAMED = {'black': (.1, .1, .1), 'white': (.95, .95, .95), 'grey': (.6, .6, .6), 'red': (.85, .15, .15),
         'green': (.2, .7, .3), 'blue': (.2, .35, .85), 'orange': (1, .55, .1), 'yellow': (.95, .85, .1),
         'pink': (1, .5, .75), 'lucite': (.7, .9, .95)}
KINDS = {'characterbody': (.1, .4, .95), 'characterface': (0, .9, .35), 'characterhats': (.6, .6, .85),
         'charactershirt': (.35, .65, .75), 'characterpants': (.6, .7, .45), 'charactershoes': (.8, .5, .3)}


def colour(name):
    """A colour named in the name, else one from its hash; hands and sleeves match body and shirt,
    and an _off or _faded state is a pale grey of its base colour."""
    base = re.sub('_(on|off|faded)$', '', re.sub('hands(front|back)', 'body', re.sub('(right|left)sleeve', 'shirt', name)))
    named = [c for w, c in NAMED.items() if w in base]
    part = re.fullmatch(r'(character[a-z]+)(\d+)', base)
    if part:  # variants of a part spread round the hues; the kind of part sets the first and how light
        h, sat, val = KINDS[part[1]]
        c = colorsys.hsv_to_rgb((h + int(part[2]) * .618) % 1, sat, val)
    else:
        c = named[0] if named else colorsys.hsv_to_rgb(int(hashlib.md5(base.encode()).hexdigest()[:4], 16) / 65536, .65, .75)
    return [round(.6 + .3 * v, 2) for v in c] if re.search('_(off|faded)$', name) else [round(v, 2) for v in c]


hexc = lambda c: '#%02x%02x%02x' % tuple(int(v * 255) for v in c)


def word(n):
    """The word drawn on an image button that has no text of its own, from its name."""
    if not re.match(r'btn_(drummer_p|grab|music|chords$|games|emmy|songs|lessons|drums)|btnflip|play$|pause$|track_|icon_loog', n):
        return None
    w = re.sub(r'^(btn_?|track_|icon_)(drummer_)?|_(on|off)$', '', n)
    return {'grabar': 'Rec', 'grabando': 'Stop', 'flipcamera': 'Flip'}.get(w, w).replace('_', ' ').strip().title()


def png(n, rooms):
    w, h = next(s for p, s in [('card', (200, 280)), ('tunerback', (320, 180)), ('guitar_6_string', (120, 300)),
                               ('tooltip_simple_large|songs_card|back_achievement', (300, 100)), ('tooltip', (200, 100)),
                               ('btn_(knowyourloog|chords_|drummerback|music|grab)|price_tag', (160, 64)), ('loogmini', (96, 64)),
                               ('', (96, 96))]
                if re.match(p, n))
    if n in rooms:
        w, h = 160, 120
    c = colour(n)
    if re.search(r'^note|circulo|currency|^play$|^pause$|icon_loog|characterface|characterbody|acoustic', n):
        args = ['xc:none', '-fill', hexc(c), '-draw', 'ellipse %d,%d %d,%d 0,360' % (w / 2, h / 2, w / 2 - 1, h / 2 - 1)]
    else:
        args = ['xc:' + hexc(c)]
    t = word(n)
    if t:
        ink = 'black' if .3 * c[0] + .59 * c[1] + .11 * c[2] > .6 else 'white'
        args += ['-fill', ink, '-font', 'DejaVu-Sans-Bold', '-pointsize', str(int(min(h * .3, 1.3 * w / len(t)))),
                 '-gravity', 'center', '-annotate', '0', t]
    subprocess.run(['convert', '-size', '%dx%d' % (w, h)] + args + ['-strip', '-depth', '8', '-define',
                    'png:exclude-chunks=date,time', MIP + n + '.png'], check=True)


def tone(n, freqs, dur=.3, extra=()):
    """Sine tones (mixed) of dur seconds, 22050 Hz mono 16-bit WAV; a freq may be a sweep 'a-b'."""
    syn = sum([['sine', str(f)] for f in freqs], [])
    subprocess.run(['sox', '-R', '-r', '22050', '-c', str(len(freqs)), '-n', '-c', '1', '-b', '16', RAW + n + '.wav',
                    'synth', str(dur)] + syn + ['remix', '-', 'fade', '0.01', str(dur), str(min(.05, dur / 2)),
                    'gain', '-n', '-6'] + list(extra), check=True)


def lottie(n, shape, x, y, w, h, op=534):
    """One shape layer with one filled rectangle (rc) or ellipse (el) on a 500x700 canvas."""
    a = lambda k: {'a': 0, 'k': k}
    item = {'ty': shape, 'p': a([x, y]), 's': a([w, h])}
    if shape == 'rc':
        item['r'] = a(0)
    layer = {'ty': 4, 'ind': 1, 'ip': 0, 'op': op, 'st': 0, 'ks': {'o': a(100)},
             'shapes': [{'ty': 'gr', 'it': [item, {'ty': 'fl', 'c': a(colour(n) + [1]), 'o': a(100)},
                                            {'ty': 'tr', 'o': a(100)}]}]}
    with open(RAW + n + '.json', 'w') as f:
        json.dump({'v': '5.7.4', 'fr': 30, 'ip': 0, 'op': op, 'w': 500, 'h': 700, 'layers': [layer]}, f,
                  separators=(',', ':'))


# Names the code builds at run time: outfit items, room elements, song track icons, chords.
outfit = re.findall(r'"((?:character|loog)\w+)"', read('util/UtilPurchasables.java'))
rooms = re.findall(r'new ElementScreen\("(\w+)"\)', read('MainActivity.java'))
tracks = re.findall(r'"(track_\w+)"', read('SongActivity.java'))
chords = [c.replace('#', '_hash_').lower() for c in re.findall(r'new ChordData\("([\w#]+)"', read('util/Util.java'))]

images = set(re.findall(r'R\.mipmap\.(\w+)', code) + outfit + rooms + tracks + [t + '_off' for t in tracks]
             + ['card' + c for c in chords] + ['card6' + c for c in chords] + ['btnflipcamera'])
for n in sorted(images):
    png(n, rooms)

# Interface sounds: yes high, no and losing low, swooshes sweep, the rest by their number.
util = read('util/Util.java')
for n in re.findall(r'SOUND_\w+ = "([a-z]\w+)"', util):
    num = int(re.search(r'\d+', n).group())
    f = {'yes': 880 + 110 * num, 'no': 220 - 40 * num, 'loose': 150, 'win': 1000 + 100 * num,
         'open': '300-1200', 'close': '1200-300'}
    tone(n, [next((v for k, v in f.items() if k in n), 300 + 40 * num)])
for i, n in enumerate(re.findall(r'backgrounds\.add\("(\w+)"\)', util)):
    tone(n, [262 * 2 ** (i / 12), 330 * 2 ** (i / 12), 392 * 2 ** (i / 12)])
# Chords: root, third and fifth from A3 (minor third for an "m" chord).
for c in chords:
    root = 220 * 2 ** ('a bb b c c_hash_ d d_hash_ e f f_hash_ g g_hash_'.split().index(c.rstrip('m')) / 12)
    tone(c, [root, root * 2 ** ((3 if c.endswith('m') else 4) / 12), root * 2 ** (7 / 12)])
# Notes: note_1_g .. note_18_c_2 climb in semitones from G3.
for n in sorted(set(re.findall(r'"(note_\d+_\w+)"', code))):
    tone(n, [196 * 2 ** ((int(n.split('_')[1]) - 1) / 12)])
# Tuner strings: "tuner_" + loog ("" three strings, "a" or "e" six) + string.
strings = {'e': 329.63, 'b': 246.94, 'g': 196.0, 'd': 146.83, 'a': 110.0, 'e6': 82.41}
for loog, names in [('', 'ebg'), ('a', strings), ('e', strings)]:
    for s in names:
        tone('tuner_' + loog + s, [strings[s]])
# Drummer loops: one tick per beat.
for bpm in range(80, 190, 10):
    tone('bpm%d' % bpm, [1000], .05, ['pad', '0', str(60 / bpm - .05)])

# Character parts: each kind at its own place on the common canvas.
parts = [('characterbody', 'el', 250, 250, 240, 320), ('characterface', 'el', 250, 170, 150, 90),
         ('characterhats', 'rc', 250, 60, 200, 70), ('charactershirt', 'rc', 250, 330, 210, 150),
         ('characterpants', 'rc', 250, 455, 190, 80), ('charactershoes', 'rc', 250, 530, 230, 50),
         ('characterrightsleeve', 'rc', 110, 320, 70, 110), ('characterleftsleeve', 'rc', 390, 320, 70, 110),
         ('characterhandsfront', 'el', 110, 410, 70, 70), ('characterhandsback', 'el', 390, 410, 70, 70),
         ('loogmini', 'rc', 250, 390, 240, 50), ('loog', 'rc', 250, 390, 340, 60), ('drums', 'el', 250, 620, 300, 120)]
for n in outfit + ['characterhands%s%d' % (s, i) for s in ('front', 'back') for i in range(1, 17)] \
        + ['character%ssleeve%d' % (s, i) for s in ('right', 'left') for i in range(16)] + ['drums']:
    part = next(p[1:] for p in parts if n.startswith(p[0]))
    lottie(n, 'el' if 'acoustic' in n else part[0], *part[1:])
lottie('smoke', 'el', 250, 350, 420, 420, 90)
lottie('splash', 'rc', 250, 350, 400, 200, 60)
